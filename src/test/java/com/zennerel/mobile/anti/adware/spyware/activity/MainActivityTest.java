/*
 * Robolectric tests of the launcher flow. They resolve the launcher from the manifest and tap
 * Scan, then check four things: the results screen is opened, the application class is
 * AntiAdwareSpyware, three analytics hits reach the log in order, and the results screen's up
 * arrow is handled with the launcher as parent. The first two tests share launchAndScan, which
 * returns the intent the click started without running it.
 */
package com.zennerel.mobile.anti.adware.spyware.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.zennerel.mobile.anti.adware.spyware.AntiAdwareSpyware;
import com.zennerel.mobile.anti.adware.spyware.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Opens the activity that the manifest's MAIN/LAUNCHER entry names and taps Scan.
     */
    private Intent launchAndScan() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Resolving through the manifest's launcher entry, rather than naming MainActivity, makes
        // the test fail if the manifest points elsewhere.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
        main.findViewById(R.id.scan).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void startsFromLauncherAndScanOpensResults() throws Exception {
        Intent results = launchAndScan();

        assertEquals(ResultsActivity.class.getName(), results.getComponent().getClassName());
        assertTrue(RuntimeEnvironment.getApplication() instanceof AntiAdwareSpyware);
    }

    @Test
    public void screenHitsAndScanEventGoThroughTheConfiguredTracker() throws Exception {
        // The results screen is built from the intent the click produced, so its screen view is
        // logged after the main screen's two hits.
        Robolectric.buildActivity(ResultsActivity.class, launchAndScan()).setup();

        List<String> hits = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
            hits.add(item.msg);
        }
        // The stub tracker logs each hit under tag GAv4 as a key-sorted map. Its &cd holds the
        // last screen name set, which is why the scan event still carries Main.
        assertEquals(3, hits.size());
        assertEquals("{&cd=Main, &t=screenview, &tid=UA-00000000-1}", hits.get(0));
        assertEquals("{&cd=Main, &ea=Scan, &ec=Action, &t=event, &tid=UA-00000000-1}", hits.get(1));
        assertEquals("{&cd=Results, &t=screenview, &tid=UA-00000000-1}", hits.get(2));
    }

    @Test
    public void upArrowOnResultsReturnsToLauncher() {
        Activity results = Robolectric.buildActivity(ResultsActivity.class).setup().get();

        // Robolectric hands the navigation itself to a system service that it does not run, so
        // the test checks that the arrow is handled and leads to the launcher.
        assertTrue(shadowOf(results).clickMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(),
                results.getParentActivityIntent().getComponent().getClassName());
    }
}
