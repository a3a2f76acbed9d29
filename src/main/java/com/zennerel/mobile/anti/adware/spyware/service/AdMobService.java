package com.zennerel.mobile.anti.adware.spyware.service;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zennerel.mobile.anti.adware.spyware.R;

/**
 * Fills the ad banner of a screen.
 */
public class AdMobService {

    /**
     * Finds the banner in the activity's layout and loads an ad request into it.
     */
    public static void loadAdView(Activity activity) {

        AdView adView = (AdView) activity.findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
}
