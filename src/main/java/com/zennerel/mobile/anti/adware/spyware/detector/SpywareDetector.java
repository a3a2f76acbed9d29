/*
 * Second scan phase: checks each entry of a fixed table mapping spyware names to package names
 * against the installed apps, and adds a Pkg marked "Spyware!" to infectionsFound for each one
 * present. It steps through the table one entry per posted call, like the adware phase. After the
 * last entry, it picks the result screen: showClean when infectionsFound is empty after both
 * phases, otherwise loadAdware.
 */
package com.zennerel.mobile.anti.adware.spyware.detector;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.zennerel.mobile.anti.adware.spyware.R;
import com.zennerel.mobile.anti.adware.spyware.activity.ResultsActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpywareDetector {

    private final static String LOG = "spywareDetector";
    /**
     * Maps display name to package name. Names are distinct, but one package can appear under two
     * names and is then reported twice.
     */
    private Map<String, String> spyAppPackages = new HashMap<String, String>();
    /**
     * The position of the next table entry. It starts at 0 and advances once per step.
     */
    private int index = 0;
    private ResultsActivity resultsActivity;

    public SpywareDetector(ResultsActivity results) {

        loadspywares();
        resultsActivity = results;
    }

    public void performScan() {

        // The key array is rebuilt from the map on every step.
        Object[] keys = spyAppPackages.keySet().toArray();
        int count = keys.length;

        if (index >= count) {
            // infectionsFound also holds the adware results, so "clean" means both phases found
            // nothing.
            if (resultsActivity.infectionsFound.isEmpty()) {
              Log.v(LOG, "Device clean.");
              resultsActivity.showClean();

            } else {
              resultsActivity.loadAdware();
              Log.v(LOG, "spyware founded.");
            }

        } else {

            String name = (String) keys[index];
            String pckg = spyAppPackages.get(name);

            // For example, index 10 of 39 entries gives 10/39 ≈ 0.256, shown as 25.
            int status = (int) (((float) index / count) * 100);

            if (isPackageExists(pckg)) {
              // The Pkg is named by package and labelled with the table's display name. "Spyware!"
              // is its only provider line, so the results row shows that text under the label.
              Pkg spyware = new Pkg(pckg, false, name);
              spyware.addAdware("Spyware!");
              resultsActivity.infectionsFound.add(spyware);
            }

            // The dialog message shows the table's display name, not the installed app's label.
            resultsActivity.reloadDialogMessage(status, name, false);

            try {
              // Pauses 10 ms per entry, and an interrupt is ignored.
              Thread.sleep(10);
            } catch (InterruptedException e) {
            }

            index++;
            // Posting queues the next step instead of recursing, so the dialog can redraw between
            // entries.
            resultsActivity.findViewById(R.id.activity_results).post(new Runnable() {
                public void run() {
                  performScan();
                }
            });

        }

    }

    /**
     * Fetches the full installed-app list on every call and compares package names exactly and
     * case-sensitively.
     */
    private boolean isPackageExists(String targetPackage) {

        boolean found = false;
        PackageManager pm = resultsActivity.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);

        for (ApplicationInfo packageInfo : packages) {
          if (packageInfo.packageName.equals(targetPackage)) {
            found = true;
            break;
          }
        }
        return found;
    }

    private void loadspywares() {

        spyAppPackages.put("Android GPS Spy Lite", "com.intenetbrowser.lite");
        spyAppPackages.put("Android Phone Spy LITE", "mobile.InternetBrowser");
        spyAppPackages.put("Android Phone Spy", "com.service.InternetBrowser");
        spyAppPackages.put("Android Phone Spy Pro", "com.andr.beta");
        spyAppPackages.put("Environmental Spy Phone", "appinventor.ai_nicola_larini81.Spy_rec2");
        spyAppPackages.put("GPS Spy", "com.intenet.browser");
        spyAppPackages.put("GPS Spy Control", "com.intercom.cme");
        spyAppPackages.put("GPS Spy Phone", "appinventor.ai_nicola_larini81.GPS_Spy_phone");
        spyAppPackages.put("Mobile Spy", "com.thespyja");
        spyAppPackages.put("Mobile Spy Lite", "com.itcanadaadv.mobilespy.light");
        spyAppPackages.put("Monitor Call SMS Photo Location", "com.sce.sound");
        // "mSpy" and "mSpy " differ by a trailing space, so both keys are kept.
        spyAppPackages.put("mSpy", "com.system.display2");
        spyAppPackages.put("mSpy ", "com.mobile.display2");
        spyAppPackages.put("Phone and SMS Spy Agent", "com.andromo.dev58853.app98800");
        spyAppPackages.put("Received SMS spy", "appinventor.ai_nicola_larini81.SMS_spy");
        spyAppPackages.put("Remote Spy Phone", "appinventor.ai_mario_auteri.RemoteSpyPhone");
        spyAppPackages.put("Spy Calculator", "com.ldevelop.spycalculator");
        spyAppPackages.put("Spy Control", "com.bluumi.spycontrol");
        spyAppPackages.put("Spy Control LITE", "com.bluumi.spycontrollite");
        spyAppPackages.put("SMS Forwarder Free", "com.connectutb.smsforwardfree");
        spyAppPackages.put("SMS Forwarder Pro", "com.connectutb.smsforwarderpro");
        spyAppPackages.put("Spy Gear", "com.nosuchware.spygear");
        spyAppPackages.put("Spy Gear Pro", "com.nosuchware.spygearpro");
        spyAppPackages.put("Spy SMS TXT", "com.spysms");
        spyAppPackages.put("Spy 2 Mobile", "com.itcanadaadv.spy2mobile.light");
        spyAppPackages.put("Spy2Mobile", "com.mobileprotector.app5.light");
        spyAppPackages.put("Sms Spy", "com.system.storage");
        spyAppPackages.put("SMS Spy", "com.smsspy");
        spyAppPackages.put("SMS Spy Agent", "com.smsspyagent");
        spyAppPackages.put("SMS Text & Call Tracker (SPY)", "com.sce.corecall");
        spyAppPackages.put("SMS Watcher Lite", "com.rjblackbox.swl");
        spyAppPackages.put("SMS Watcher Pro", "com.rjblackbox.swp");
        spyAppPackages.put("Spy App Server", "org.mddinternational.spyapp.server");
        spyAppPackages.put("Spy That Phone", "com.paternalcontrol.sms_calls_calendar_history");
        spyAppPackages.put("Spy SMS", "com.parentalcontrol.sms");
        spyAppPackages.put("Suntech Spy Remote", "com.suntech.androidremote");
        spyAppPackages.put("Texting Cheater", "com.textingcheater");
        // This package is also listed under "Monitor Call SMS Photo Location", so an installed
        // copy is reported under both names.
        spyAppPackages.put("TiSpy", "com.sce.sound");
        spyAppPackages.put("UonMap Spy", "ru.intech.uonmap.light");
    }
}
