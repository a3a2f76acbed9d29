/*
 * Robolectric tests of the results screen. Each test installs fake packages into the shadow
 * package manager and builds the screen. It then checks the public infectionsFound list, the drawn
 * rows, the progress dialog, toasts and started uninstall intents. The helpers read a row's label
 * and checkbox from the child views the list has drawn and tap rows by position. They force a
 * redraw by notifying the adapter and draining the main looper, so ticks must survive rebinding of
 * row views.
 */
package com.zennerel.mobile.anti.adware.spyware.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zennerel.mobile.anti.adware.spyware.R;
import com.zennerel.mobile.anti.adware.spyware.detector.Pkg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ResultsActivityTest {

    /**
     * Sets the class name of an activity, receiver or service entry and hands the same object
     * back, so it can be built inline in an array.
     */
    private static <T extends ComponentInfo> T component(T info, String name) {
        info.name = name;
        return info;
    }

    private static PackageInfo install(String packageName, String label, String activity) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // A null activity installs a package with no components, so any finding for it cannot come
        // from a component name.
        if (activity != null) {
            info.activities = new ActivityInfo[] {component(new ActivityInfo(), activity)};
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info;
    }

    private static ResultsActivity scan() {
        return Robolectric.buildActivity(ResultsActivity.class).setup().get();
    }

    private static String row(ListView list, int position) {
        // getChildAt indexes the child views the list has drawn, not adapter positions; the
        // helpers rely on these matching for the few rows used here.
        return ((TextView) list.getChildAt(position).findViewById(R.id.list_pkg_name)).getText().toString();
    }

    private static boolean ticked(ListView list, int position) {
        return ((CheckBox) list.getChildAt(position).findViewById(R.id.list_checkbox)).isChecked();
    }

    private static void tap(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    private static void redraw(ResultsActivity activity) {
        ((ArrayAdapter<?>) activity.getListView().getAdapter()).notifyDataSetChanged();
        // Draining the main looper lets the list lay out again after the change notice, so the
        // checks read rebound row views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView scanThreeApps() {
        // Each app carries an activity from a different ad library's package. The tests read the
        // resulting order from infectionsFound rather than assume it.
        install("com.example.alpha", "Alpha", "com.tapjoy.Offers");
        install("com.example.beta", "Beta", "com.mopub.mobileads.Banner");
        install("com.example.gamma", "Gamma", "com.inmobi.androidsdk.Ad");
        return scan().getListView();
    }

    @Test
    public void adwareScanListsEachAppOnceWithEachProviderOnce() {
        install("com.example.clean", "Clean", "com.example.clean.Main");
        PackageInfo game = install("com.example.game", "Game", "com.tapjoy.OffersActivity");
        // TapJoy must still appear only once, whether or not this upper-case receiver name is
        // matched.
        game.receivers = new ActivityInfo[] {component(new ActivityInfo(), "COM.TAPJOY.Receiver")};
        // A service named like this is expected to add AirPush as a second provider.
        game.services = new ServiceInfo[] {component(new ServiceInfo(), "com.abcdefgh.abcdefgh123456.Push")};
        // Installing the same package name again replaces its record, now with the receiver and
        // service attached.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);

        // Until the screen is shown only the first app is scanned.
        ActivityController<ResultsActivity> controller = Robolectric.buildActivity(ResultsActivity.class).create();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        assertEquals("Adware detection in progress: 0%", shadowOf(dialog).getTitle());
        // Compares against the package manager's own first entry, so the test does not depend on
        // the order packages were installed.
        assertEquals(pm.getApplicationLabel(pm.getInstalledApplications(0).get(0)), shadowOf(dialog).getMessage());

        ResultsActivity activity = controller.start().resume().visible().get();

        // The clean app yields no finding, and the game yields a single entry despite three
        // matching components.
        assertEquals(1, activity.infectionsFound.size());
        Pkg found = activity.infectionsFound.get(0);
        assertEquals("com.example.game", found.getName());
        assertEquals(Arrays.asList("TapJoy", "AirPush"), found.getList());
    }

    @Test
    public void spywareScanListsInstalledSpywareUnderItsName() {
        install("com.spysms", "Messages", null);

        // The installed label Messages is not what is expected. The app name must come from the
        // detector's own spyware entry for this package.
        Pkg found = scan().infectionsFound.get(0);

        assertEquals("com.spysms", found.getName());
        assertEquals("Spy SMS TXT", found.getApp_name());
        assertEquals(Arrays.asList("Spyware!"), found.getList());
    }

    @Test
    public void cleanDeviceShowsOnlyTheCleanMessage() {
        ResultsActivity activity = scan();

        // With only the default packages installed nothing is found: the progress dialog is gone
        // and the layout keeps a single clean-device message.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ViewGroup main = (ViewGroup) activity.findViewById(R.id.activity_results);
        assertEquals(1, main.getChildCount());
        assertEquals(activity.getString(R.string.device_is_clean), ((TextView) main.getChildAt(0)).getText().toString());
    }

    @Test
    public void findingsShowLabelWithProvidersAndTheRemoveButton() {
        install("com.example.game", "Game", "com.tapjoy.Offers");

        ResultsActivity activity = scan();

        // A row shows the app label, a newline, then the provider. trim keeps the check
        // independent of leading or trailing whitespace.
        assertEquals("Game\nTapJoy", row(activity.getListView(), 0).trim());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.remove_adware).getVisibility());
    }

    @Test
    public void tappingARowTicksItAcrossRedrawsAndTappingAgainUnticks() {
        ListView list = scanThreeApps();
        ResultsActivity activity = (ResultsActivity) list.getContext();

        // Ticking then redrawing checks that the tick is held by the data behind row 1 rather than
        // only by its CheckBox, and that row 0 stays unticked.
        tap(list, 1);
        redraw(activity);
        assertTrue(ticked(list, 1));
        assertFalse(ticked(list, 0));

        tap(list, 1);
        redraw(activity);
        assertFalse(ticked(list, 1));
    }

    @Test
    public void removeWithNothingTickedOnlyShowsAToast() {
        ListView list = scanThreeApps();
        ResultsActivity activity = (ResultsActivity) list.getContext();

        activity.findViewById(R.id.remove_adware).performClick();

        assertEquals("No item to delete is selected.", ShadowToast.getTextOfLatestToast());
        // Nothing is started and all three rows stay listed.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(3, list.getCount());
    }

    @Test
    public void removeOpensUninstallPerTickedAppAndDropsOnlyAppsGoneWhenThePromptCloses() {
        ListView list = scanThreeApps();
        ResultsActivity activity = (ResultsActivity) list.getContext();
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        String first = activity.infectionsFound.get(0).getName();
        String second = activity.infectionsFound.get(1).getName();
        String third = activity.infectionsFound.get(2).getName();
        View remove = activity.findViewById(R.id.remove_adware);

        tap(list, 0);
        remove.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + first, uninstall.getDataString());
        // Rows stay until the prompt returns, but the tick is already cleared once the uninstall
        // was requested.
        assertEquals(3, list.getChildCount());
        assertFalse(ticked(list, 0));

        // Cancelled: the app stays listed. Uninstalled: it is dropped.
        shadowOf(activity).receiveResult(uninstall, Activity.RESULT_CANCELED, null);
        assertEquals(3, activity.infectionsFound.size());
        pm.removePackage(first);
        shadowOf(activity).receiveResult(uninstall, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());
        // The first row now shows whichever app moved to the front of infectionsFound.
        assertTrue(row(list, 0).startsWith(activity.infectionsFound.get(0).getApp_name()));

        // Ticking both remaining rows should start one uninstall prompt per ticked app.
        tap(list, 0);
        tap(list, 1);
        remove.performClick();

        // Robolectric hands back the most recent start first.
        assertEquals("package:" + third, shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("package:" + second, shadowOf(activity).getNextStartedActivity().getDataString());
        // Both apps are still installed, so the screen stays open. Once both are removed and a
        // result arrives, the emptied screen finishes itself.
        assertFalse(activity.isFinishing());
        pm.removePackage(second);
        pm.removePackage(third);
        shadowOf(activity).receiveResult(uninstall, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resultsBannerIsLoaded() {
        // create alone is enough, since the stub AdView sets its text to Ad as soon as loadAd
        // runs.
        ResultsActivity activity = Robolectric.buildActivity(ResultsActivity.class).create().get();

        assertEquals("Ad", ((TextView) activity.findViewById(R.id.ad_view)).getText().toString());
    }
}
