/*
 * Reports device facts: a lower-case country code taken from the SIM, then the network, then the
 * default locale; the default locale's language; and the model with its Android release.
 */
package com.ixlefen.ikeyboard.theme.retro.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class DeviceUtils {
    /**
     * The country code of the SIM, else of the network, else of the locale.
     */
    public static String getICC(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String icc = tm.getSimCountryIso();
        // TextUtils.isEmpty treats null and blank alike, so either one moves on to the next
        // source.
        if (TextUtils.isEmpty(icc)) {
            icc = tm.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(icc)) {
            icc = Locale.getDefault().getCountry();
        }
        // Locale.US keeps the lower-casing independent of the device's language rules, such as
        // Turkish dotted and dotless i.
        return icc.toLowerCase(Locale.US);
    }

    public static String getLanguage(Context context) {
        return Locale.getDefault().getLanguage();
    }

    public static String getDeviceBaseInfo() {
        return Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }
}
