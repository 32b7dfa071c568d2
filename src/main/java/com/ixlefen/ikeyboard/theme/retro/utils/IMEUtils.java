/*
 * Queries the system about other installed keyboard apps: whether a package's input method is
 * enabled, whether it is the current default, and its version code. Each query first tries to
 * create a package context for the named package, which throws when the package is not installed.
 * In that case the boolean queries return false and the version query returns 0. A static map
 * pairs five package names with version code constants.
 */
package com.ixlefen.ikeyboard.theme.retro.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.HashMap;
import java.util.List;

public class IMEUtils {

    public static final String EMOJI_KEYBOARD_LITE_PACKNAME = "com.ikeyboard.theme.petal";
    public static final String EMOJI_KEYBOARD_PACKNAME = "com.qisiemoji.inputmethod";
    public static final String EMOJI_KEYBOARD_PRO_PACKNAME = "com.ixlefen.coolkeyboard";
    public static final String AKA_IKEYBOARD_PACKNAME = "com.qisiemoji.ikeyboard";
    public static final String IKEYBOARD_PACKNAME = "com.ixlefen.ikeyboard";
    public static final int EMOJI_KEYBOARD_LITE_VERSION_CODE = 23;
    public static final int EMOJI_KEYBOARD_PRO_VERSION_CODE = 9;
    public static final int EMOJI_KEYBOARD_VERSION_CODE = 128;
    public static final int AKA_IKEYBOARD_OLD_VERSION_CODE = 7;
    public static final int IKEYBOARD_OLD_VERSION_CODE = 33;

    /**
     * Filled once when the class loads, keyed by the package-name constants above.
     */
    public static HashMap<String, Integer> sVersionCodeMap = new HashMap<String, Integer>();
    static {
        sVersionCodeMap.put(AKA_IKEYBOARD_PACKNAME, AKA_IKEYBOARD_OLD_VERSION_CODE);
        sVersionCodeMap.put(IKEYBOARD_PACKNAME, IKEYBOARD_OLD_VERSION_CODE);
        sVersionCodeMap.put(EMOJI_KEYBOARD_PRO_PACKNAME, EMOJI_KEYBOARD_PRO_VERSION_CODE);
        sVersionCodeMap.put(EMOJI_KEYBOARD_PACKNAME, EMOJI_KEYBOARD_VERSION_CODE);
        sVersionCodeMap.put(EMOJI_KEYBOARD_LITE_PACKNAME, EMOJI_KEYBOARD_LITE_VERSION_CODE);
    }

    public static boolean isImeEnabled(Context context, String imePckName) {
        boolean ret = false;
        try {
            // The package context serves only as an installed check: a NameNotFoundException means
            // the package is absent, so false is returned before the input method manager is
            // asked.
            Context otherContext = context.createPackageContext(imePckName, Context.CONTEXT_INCLUDE_CODE
                    | Context.CONTEXT_IGNORE_SECURITY);
            if (otherContext == null) {
                return ret;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return ret;
        }

        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Matches on package name alone, so any enabled input method from that package counts.
        List<InputMethodInfo> immlist = imm.getEnabledInputMethodList();
        for (InputMethodInfo imi : immlist) {
            if (imePckName.equals(imi.getPackageName())) {
                ret = true;
                break;
            }
        }
        return ret;
    }
    
    public static boolean isImeCurrentInvoked(Context context, String imePckName) {
        boolean ret = false;
        
        try {
            Context otherContext = context.createPackageContext(imePckName,
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            if (otherContext == null) {
                return ret;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return ret;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (context != null && imm != null) {
            // The first installed input method from the package is compared with the default input
            // method id in secure settings. A package with several input methods is judged only by
            // that first one.
            InputMethodInfo imi = getInputMethodInfoOf(imePckName, imm);
            // DEFAULT_INPUT_METHOD holds the component id of the selected keyboard, the same form
            // InputMethodInfo.getId returns.
            String currentImeId =
                    Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.DEFAULT_INPUT_METHOD);
            if (imi != null && imi.getId().equals(currentImeId)) {
                ret = true;
            } else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Searches all installed input methods, enabled or not, and returns the first whose package
     * matches. It returns null for a null argument or when none match.
     */
    static InputMethodInfo getInputMethodInfoOf(String packageName, InputMethodManager imm) {
        if (packageName == null || imm == null) {
            return null;
        }

        final List<InputMethodInfo> list = imm.getInputMethodList();
        for (InputMethodInfo info : list) {
            if (packageName.equals(info.getPackageName())) {
                return info;
            }
        }
        return null;
    }
    
    public static int getImeVersionCode(Context context, String imePckName) {
        int code = 0;
        try {
            Context otherContext = context.createPackageContext(imePckName, Context.CONTEXT_INCLUDE_CODE
                    | Context.CONTEXT_IGNORE_SECURITY);
            // Reads the installed package's versionCode with no extra flags. A missing package
            // leaves code at 0, so 0 means the package is not installed.
            code = otherContext.getPackageManager().getPackageInfo(imePckName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return code;
    }


}
