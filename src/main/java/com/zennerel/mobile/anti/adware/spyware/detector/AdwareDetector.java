/*
 * Checks installed apps one at a time for activity, receiver and service class names that match
 * known ad-library prefixes, suffixes or a pattern. Each app with at least one match is added to
 * ResultsActivity.infectionsFound under the provider names found. Each performScan call handles
 * the app at `index`, updates the progress dialog, advances `index` and posts the next call to the
 * results layout. The scan therefore runs as a chain of short steps on the UI thread. Once every
 * app has been handled, it starts SpywareDetector.
 */
package com.zennerel.mobile.anti.adware.spyware.detector;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.util.Log;

import com.zennerel.mobile.anti.adware.spyware.R;
import com.zennerel.mobile.anti.adware.spyware.activity.ResultsActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdwareDetector {

    /**
     * Holds the label of the app in the current step. When the package lookup fails, the dialog
     * shows the previous app's label, or null on the first step.
     */
    private String name;
    private final static String LOG = "AdwareDetector";
    private Map<String, String> adwares = new HashMap<String, String>();
    private Map<String, String> regexAdwares = new HashMap<String, String>();
    /**
     * The position of the next app to check. It is never reset, so each detector instance performs
     * one scan.
     */
    private int index = 0;
    private ResultsActivity resultsActivity;

    /**
     * Both tables are filled before any scan step can run.
     */
    public AdwareDetector(ResultsActivity results) {

        loadAdwares();
        loadRegexAdwares();
        resultsActivity = results;
    }

    public void performScan() {


        PackageManager pm = resultsActivity.getPackageManager();
        // The installed-app list and its size are fetched again on every step, and the app at
        // `index` is taken from that fresh list.
        List<ApplicationInfo> apps = pm.getInstalledApplications(0);
        int count = apps.size();


        // The spyware scan follows whether or not adware was found.
        if (index >= count) {
            runSpywareDetection();
        } else {

            // Float division, then the cast truncates. For example, index 30 of 120 gives 25, and
            // the last app, 119 of 120, shows 99.
            int status = (int) (((float) index / count) * 100);
            ApplicationInfo app = apps.get(index);

            try {
                // These flags fill the activities, receivers and services arrays. An array is null
                // when the app declares none of that kind, hence the null checks below.
                PackageInfo pkg = pm.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES |
                        PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES);

                if (pkg != null) {
                    name = (String) pm.getApplicationLabel(app);

                    String adProvider;
                    Pkg infected_package = new Pkg(app.packageName, false, name);

                    if (pkg.activities != null) {
                        for (ActivityInfo activity : pkg.activities) {
                            adProvider = findProvider(activity.name);
                            // The contains check keeps each provider name once per app, so three
                            // matching AirPush classes give a single "AirPush" entry.
                            if (adProvider != null && !infected_package.getList().contains(adProvider)) {
                                infected_package.addAdware(adProvider);
                            }
                        }
                    }

                    if (pkg.receivers != null) {
                        for (ActivityInfo receiver : pkg.receivers) {

                            adProvider = findProvider(receiver.name);
                            if (adProvider != null && !infected_package.getList().contains(adProvider)) {
                                infected_package.addAdware(adProvider);
                            }
                        }
                    }

                    if (pkg.services != null) {
                        for (ServiceInfo service : pkg.services) {
                            adProvider = findProvider(service.name);
                            if (adProvider != null && !infected_package.getList().contains(adProvider)) {
                                infected_package.addAdware(adProvider);
                            }
                        }
                    }

                    // An app with no match is not recorded at all.
                    if (!infected_package.getList().isEmpty()) {
                        resultsActivity.infectionsFound.add(infected_package);
                    }
                }

            } catch (PackageManager.NameNotFoundException e) {
            }

            resultsActivity.reloadDialogMessage(status, name, true);
            try {
                // Pauses 1 ms per app, and an interrupt is ignored.
                Thread.sleep(1);
            } catch (InterruptedException e) {
            }

            // Incremented before posting, so the posted call moves on to the next app.
            index++;
            // Posting instead of calling directly lets this call return, so the stack does not
            // grow with the number of apps, and queued UI work such as the dialog redraw runs
            // between steps.
            resultsActivity.findViewById(R.id.activity_results).post(new Runnable() {
                public void run() {
                    performScan();
                }
            });

        }

    }

    /**
     * This is reached from a posted step already on the UI thread, so runOnUiThread runs at once.
     * A new SpywareDetector starts from its own index 0.
     */
    private void runSpywareDetection() {
        resultsActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SpywareDetector spywareDetector = new SpywareDetector(resultsActivity);
                spywareDetector.performScan();
            }
        });
    }


    /**
     * Maps display name to class-name prefix (a leading dot marks a class-name suffix), and matching
     * ignores case. HashMap iteration order is not fixed, so if two prefixes both match, either
     * name may be reported.
     */
    private void loadAdwares() {

        adwares.put("AirPush (old version)", "com.airpush.");
        adwares.put("LeadBolt (old version)", "com.LeadBolt.");

        adwares.put("Appenda", "com.appenda.");
        adwares.put("IAC", "com.iac.notification.");
        adwares.put("TapIt", "com.tapit.adview.notif.");
        adwares.put("Moolah Media", "com.adnotify.");
        adwares.put("SendDroid", "com.senddroid.");
        adwares.put("AppBucks", "com.appbucks.sdk.");
        adwares.put("Kuguo", "cn.kuguo.");
        adwares.put("Applovin'", "com.applovin.");
        adwares.put("StartApp", "com.apperhand.device");
        // "MoolahMedia" and "Moolah Media" are different keys, so both entries are kept.
        adwares.put("MoolahMedia", "com.moolah.NotificationService");

        adwares.put("Urban Airship", "com.urbanairship.push.PushService");
        adwares.put("Admia", "com.admia.");
        adwares.put("SellARing", "com.adfonic");
        // This key was already put earlier, so this put replaces that entry and the map keeps one
        // StartApp entry.
        adwares.put("StartApp", "com.apperhand.device");
        adwares.put("AdKnowledge", "com.adknowledge");
        adwares.put("Aduru", "com.aduru");
        adwares.put("AirAd", "com.mt.airad");
        adwares.put("Burstly", "com.burstly.lib");
        adwares.put("BuzzCity", "buzzcity.android");
        adwares.put("Casee", "com.casee.");
        adwares.put("Cauly", "com.cauly.android.ad");
        adwares.put("EverBadge", "com.everbadge.connect");
        adwares.put("GreyStripe", "com.greystripe.android");
        adwares.put("InMobi", "com.inmobi.androidsdk");
        adwares.put("JumpTap", "com.jumptap.adtag");
        adwares.put("LogiaAd", "com.LogiaGroup.AdCore");
        adwares.put("MDotM", "com.mdotm.android.ads");
        adwares.put("Medialets", "com.medialets.advertising");
        adwares.put("Millennial", "com.millennialmedia.android");
        adwares.put("MOcean", "com.adserver.adview");
        adwares.put("MoPub", "com.mopub.mobileads");
        adwares.put("Smaato", "com.smaato.SOMA");
        adwares.put("VDopia", "com.vdopia.client.android");
        adwares.put("VServ", "mobi.vserv.android.adengine");
        adwares.put("Youmi", "net.youmi.android");
        adwares.put("ZestAdz", "com.zestadz.android");
        adwares.put("AdWhirl", "com.adwhirl.");

        adwares.put("MobClix", "com.mobclix.android.sdk");
        adwares.put("Pontiflex", "com.pontiflex.mobile");
        adwares.put("TapJoy", "com.tapjoy.");

        adwares.put("LeadBolt", "com.pad.android.xappad.AdNotification");
        // Because of the leading dot, this matches any class named OptinActivity in any package.
        adwares.put("AirPush", ".OptinActivity");
    }

    private void loadRegexAdwares() {

        // Applied with matches(), so the whole class name must fit, with letter case significant,
        // unlike the prefix table. For example, "com.abcdefgh.abcdefgh123456.X" matches.
        regexAdwares.put("AirPush", "com\\.[a-zA-Z]{8,9}\\.[a-zA-Z]{8,9}[\\d]{6,7}\\..*");
    }

    /**
     * @param pack
     * @return <b>true</b> if pkg is already in the infections list, else <b>false</b>
     */
    public boolean alreadyAdded(String pack) {
        for (Pkg existing_pack : resultsActivity.infectionsFound) {
            if (existing_pack.isSame(pack)) {
                Log.v("ADWARE", pack + " and " + existing_pack.getName() + " is the same package");
                return true;
            }
        }
        return false;
    }

    /**
     * Gets a component class name. Returns the display name of the first prefix or suffix match,
     * then of the first pattern match, or null if neither matches.
     */
    private String findProvider(String className) {

        for (String key : adwares.keySet()) {
            String pkg = adwares.get(key);

            // Both sides are lowercased, so a difference in letter case alone never blocks a
            // prefix or suffix match.
            if (className.toLowerCase(Locale.getDefault()).startsWith(pkg.toLowerCase())
                    || pkg.startsWith(".") && className.toLowerCase(Locale.getDefault()).endsWith(pkg.toLowerCase())) {
                return key;
            }
        }

        for (String key : regexAdwares.keySet()) {
            String regex = regexAdwares.get(key);
            // The pattern is compiled again for every class name checked.
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(className);

            if (matcher.matches()) {
                return key;
            }

        }
        // Null tells performScan that the component belongs to no known provider.
        return null;
    }


}
