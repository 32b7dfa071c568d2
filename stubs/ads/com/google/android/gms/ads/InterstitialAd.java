/*
 * Stand-in for the ad SDK's InterstitialAd (stubs/, see README). It makes no network call:
 * loadAd reports on the main thread after it has returned, by default that the ad loaded, or,
 * once a test has called setFailLoads(true), that it failed with the no-fill error code.
 * show() on a loaded ad logs that the interstitial was shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd {
    private static final String TAG = "InterstitialAd";
    private static final int ERROR_CODE_NO_FILL = 3;
    private static boolean sFailLoads;

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /** For tests only: makes every later load fail (true) or succeed (false). */
    public static void setFailLoads(boolean failLoads) {
        sFailLoads = failLoads;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        final boolean fail = sFailLoads;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = !fail;
                if (adListener == null) {
                    return;
                }
                if (fail) {
                    adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                } else {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            Log.i(TAG, "interstitial " + adUnitId + " shown");
        }
    }
}
