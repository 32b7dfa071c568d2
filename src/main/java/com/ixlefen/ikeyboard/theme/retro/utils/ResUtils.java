package com.ixlefen.ikeyboard.theme.retro.utils;

import android.content.Context;

import com.ixlefen.ikeyboard.theme.retro.ads.GoogleAds;

public class ResUtils {
    /**
     * The id of the resource named name of the given type in the app's package, 0 when absent.
     */
    public static int getResId(Context context, String type, String name) {
        return GoogleAds.getResId(context, type, name);
    }
}
