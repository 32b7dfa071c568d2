/*
 * Static facade forwarding each call unchanged to GoogleAds, so every caller shares the one
 * interstitial held there.
 */
package com.ixlefen.ikeyboard.theme.retro.ads;

import android.app.Activity;
import android.content.Context;

public class GoogleAdsUtil {
    public static void loadGoogleAdsWithoutCallback(Activity ctx) {
        GoogleAds.doADWithoutCallback(ctx);
    }
    public static void loadGoogleAds(Activity ctx) {
        GoogleAds.doAD(ctx);
    }
    public static void showAds(Context ctx) {
        GoogleAds.show();
    }

    public static void cancelAD() {
        GoogleAds.cancelAD();
    }
}
