/*
 * Stand-in for the Google Mobile Ads SDK's ad request, which no registry here serves. It carries
 * nothing: the stand-in serves no ads.
 */
package com.google.android.gms.ads;

public class AdRequest {

    /** The tag under which the stand-ins log the ads asked for. */
    public static final String LOG_TAG = "Ads";

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
