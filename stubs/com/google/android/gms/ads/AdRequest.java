/*
 * Stand-in for Google's AdMob SDK, an ad service that is not served by Maven Central: a request
 * carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
