/*
 * String constants for analytics; ResultsActivity passes SCREEN_RESULTS to
 * AnalyticsService.hitScreen each time it resumes.
 */
package com.zennerel.mobile.anti.adware.spyware;

/**
 * Analytics screen and action names.
 */
public class Constant {

    public static final String SCREEN_MAIN = "Main";
    public static final String SCREEN_RESULTS = "Results";

    public static final String ACTION = "Action";
    public static final String ACTION_SCAN = "Scan";
}
