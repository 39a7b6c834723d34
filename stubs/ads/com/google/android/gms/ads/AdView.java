/*
 * Stand-in for the Google Mobile Ads SDK's banner view, which no registry here serves. It shows
 * nothing and reaches no network: it takes the calls the app makes and logs each ad request.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        Log.i(AdRequest.LOG_TAG, "banner ad requested; the stand-in serves none");
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
