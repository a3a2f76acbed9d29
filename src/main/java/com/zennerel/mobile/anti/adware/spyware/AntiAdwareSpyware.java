/*
 * Application subclass that registers itself with AnalyticsService when the app starts and builds
 * one analytics tracker on first request.
 */
package com.zennerel.mobile.anti.adware.spyware;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.zennerel.mobile.anti.adware.spyware.service.AnalyticsService;

public class AntiAdwareSpyware extends Application {

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        AnalyticsService.setApplication(this);
    }

    /**
     * Gets the default {@link com.google.android.gms.analytics.Tracker} for this {@link AntiAdwareSpyware}.
     * @return tracker
     */
    public synchronized Tracker getDefaultTracker() {
        // The method is synchronized and checks for null, so the tracker is built once and every
        // later call returns that same instance.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // dispatch collected hits every 15 seconds
            analytics.setLocalDispatchPeriod(15);

            // The tracker's settings come from the global_tracker XML resource.
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }
}
