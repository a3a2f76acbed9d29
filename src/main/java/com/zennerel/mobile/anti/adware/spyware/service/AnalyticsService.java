package com.zennerel.mobile.anti.adware.spyware.service;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zennerel.mobile.anti.adware.spyware.AntiAdwareSpyware;

/**
 * Sends screen views and events through the one tracker of the application.
 */
public class AnalyticsService {

    private static AntiAdwareSpyware application;

    /**
     * Called by the application when it is created, before any screen is shown.
     */
    public static void setApplication(AntiAdwareSpyware app) {
        application = app;
    }

    public static void hitScreen(String screenName) {

        Tracker tracker = application.getDefaultTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void hitEvent(String category, String action) {

        application.getDefaultTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .build());
    }
}
