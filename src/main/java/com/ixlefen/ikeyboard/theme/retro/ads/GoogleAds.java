/*
 * Loads and shows one interstitial ad at a time, held in a single static field that every caller
 * shares. A load starts only while that field is null, so further requests are ignored until show,
 * cancelAD or a failed load clears it. doAD attaches a listener that broadcasts an intent on load
 * success or failure for other components to react to. show displays the ad only once it has
 * loaded, and releases it either way.
 */
package com.ixlefen.ikeyboard.theme.retro.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class GoogleAds {
    private static InterstitialAd interstitial;
    private static final String ACTION = "finishSplash";
    private static final String LOADSUCACTION = "loadSucAction";
    private static final String LOADFAILACTION = "loadFailAction";

    public static void cancelAD() {
        interstitial = null;
    }

    public static void loadAD(Activity activity, AdListener al) {
        if (interstitial == null && activity != null) {
            interstitial = new InterstitialAd(activity);
            // The ad unit id comes from a string resource looked up by name at run time.
            int banner_ad_unit_id = getResId(activity, "string", "banner_ad_unit_id");
            interstitial.setAdUnitId(activity.getString(banner_ad_unit_id));
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
            interstitial.setAdListener(al);
        }
    }

    public static void doADWithoutCallback(Activity activity) {
        // Dropping any held ad first makes loadAD start a new request instead of returning early.
        interstitial = null;   // no callback
        loadAD(activity, null);
    }

    public static void doAD(final Activity activity) {
        if (interstitial == null) {
            AdListener al = new AdListener() {
                public void onAdLoaded() {
                    super.onAdLoaded();
                    //this means "Ad successfully loaded"
                    if (interstitial != null && interstitial.isLoaded()) {
                        Intent loadSuccess = new Intent(LOADSUCACTION);
                        activity.sendBroadcast(loadSuccess);
                    }
                }

                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    //this means "Ad not successfully loaded"
                    interstitial = null;
                    Intent loadFail = new Intent(LOADFAILACTION);
                    activity.sendBroadcast(loadFail);
                }
                public void onAdClosed() {
                    super.onAdClosed();
                }
            };
            loadAD(activity, al);
        }
    }

    public static void show() {
        if (interstitial != null) {
            if (interstitial.isLoaded()) {
                interstitial.show();
            }
            // Detaching and clearing means the next load builds a new ad, even when this one never
            // finished loading.
            interstitial.setAdListener(null);
            interstitial = null;
        }
    }

    public static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
