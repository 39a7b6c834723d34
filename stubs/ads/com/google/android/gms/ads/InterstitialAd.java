/*
 * Stand-in for the Google Mobile Ads SDK's full-screen interstitial, which no registry here
 * serves. It reaches no network and never loads an ad; it logs each request it is given.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void loadAd(AdRequest adRequest) {
        Log.i(AdRequest.LOG_TAG, "interstitial ad requested; the stand-in serves none");
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
