/*
 * Writes a warning to the Android log under the given tag.
 */
package com.ixlefen.ikeyboard.theme.retro.utils;

import android.util.Log;

public class LogForTest {
    public static void logW(String tag, String msg) {
        Log.w(tag, msg);
    }
}
