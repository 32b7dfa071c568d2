/*
 * Tests IMEUtils and BitmapUtils against Robolectric's shadows. The keyboard test installs one
 * package and registers it as the only input method, as enabled, and as the default in the secure
 * settings. It then expects all three checks to succeed for that package, and to give false or
 * version 0 for a package never installed. The snapshot test renders a TextView to a bitmap, saves
 * it, and checks the saved file's JPEG marker. It then checks that a null bitmap or a blank file
 * name makes saveBitmap return null.
 */
package com.ixlefen.ikeyboard.theme.retro.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void imeChecksFindAnInstalledEnabledDefaultKeyboardOnly() {
        PackageInfo keyboard = new PackageInfo();
        keyboard.packageName = IMEUtils.IKEYBOARD_PACKNAME;
        // getImeVersionCode must read this value back unchanged.
        keyboard.versionCode = 40;
        shadowOf(app.getPackageManager()).installPackage(keyboard);
        // ime.getId() is the flattened component of this package and service class, the form in
        // which the default input method setting is stored.
        InputMethodInfo ime = new InputMethodInfo(IMEUtils.IKEYBOARD_PACKNAME, IMEUtils.IKEYBOARD_PACKNAME + ".LatinIME", "iKeyboard", null);
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setInputMethodInfoList(Collections.singletonList(ime));
        // The installed and enabled input method lists are separate queries, so both are set.
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(ime));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, ime.getId());

        assertTrue(IMEUtils.isImeEnabled(app, IMEUtils.IKEYBOARD_PACKNAME));
        assertTrue(IMEUtils.isImeCurrentInvoked(app, IMEUtils.IKEYBOARD_PACKNAME));
        assertEquals(40, IMEUtils.getImeVersionCode(app, IMEUtils.IKEYBOARD_PACKNAME));

        assertFalse(IMEUtils.isImeEnabled(app, IMEUtils.EMOJI_KEYBOARD_PACKNAME));
        assertFalse(IMEUtils.isImeCurrentInvoked(app, IMEUtils.EMOJI_KEYBOARD_PACKNAME));
        // A package that was never installed gives version code 0, not an exception.
        assertEquals(0, IMEUtils.getImeVersionCode(app, IMEUtils.EMOJI_KEYBOARD_PACKNAME));
    }

    @Test
    public void snapshotOfAViewIsSavedAsJpegInTheTempFolder() throws Exception {
        // The shadow's external storage is marked as mounted before anything is saved.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TextView view = new TextView(app);
        view.setText("snapshot");
        Bitmap bitmap = BitmapUtils.convertViewToBitmap(view);
        // The bitmap takes the view's measured width even though the test never measured the view,
        // so convertViewToBitmap measures it.
        assertEquals(view.getMeasuredWidth(), bitmap.getWidth());

        String path = BitmapUtils.saveBitmap(app, bitmap, "snap.jpg");
        assertEquals(BitmapUtils.getTempSaveDir() + "snap.jpg", path);
        byte[] jpeg = Files.readAllBytes(new File(path).toPath());
        // A JPEG file begins with the bytes FF D8, the start-of-image marker.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(jpeg, 2));

        assertNull(BitmapUtils.saveBitmap(app, null, "snap.jpg"));
        assertNull(BitmapUtils.saveBitmap(app, bitmap, ""));
    }
}
