package com.solmetia.wallpaper.hd;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.solmetia.wallpaper.hd.flicker.FlickerImages;

import java.util.ArrayList;

/**
 * The application: shows interstitials and carries what one screen hands on to the next, the home
 * grid's wallpaper paths and the Flickr results loaded so far.
 */
public class MyApplication extends Application {

    private InterstitialAd interstitial;
    private ArrayList<String> filePaths;
    private FlickerImages flickerData;

    @Override
    public void onCreate() {
        super.onCreate();
        interstitial = new InterstitialAd(this);
    }

    /**
     * Shows the interstitial once one has loaded; until then each call asks for one.
     */
    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        } else {
            interstitial.loadAd(new AdRequest.Builder().build());
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public ArrayList<String> getFilePaths() {
        return filePaths;
    }

    public void setFilePaths(ArrayList<String> filePaths) {
        this.filePaths = filePaths;
    }

    public FlickerImages getFlickerData() {
        return flickerData;
    }

    public void setFlickerData(FlickerImages flickerData) {
        this.flickerData = flickerData;
    }
}
