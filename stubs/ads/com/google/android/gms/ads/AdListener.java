/*
 * Stand-in for the ad SDK's AdListener (stubs/, see README): the callbacks that the app's
 * GoogleAds overrides, each doing nothing by default.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
