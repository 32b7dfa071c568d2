package com.ixlefen.ikeyboard.theme.retro.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {
    private static final String IMAGE_CACHE_FOLDER = "images";

    /**
     * The text of a file in the app's assets, null when it cannot be read.
     */
    public static String getStringFromAssetFile(Context context, String name) {
        try {
            return readString(context.getAssets().open(name));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes content into the file name of the app's cache folder, replacing what it held.
     */
    public static void writeStringToFileCache(Context context, String name, String content) {
        try (OutputStream out = new FileOutputStream(new File(context.getCacheDir(), name))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogForTest.logW("FileUtils", "cache not written: " + e.getMessage());
        }
    }

    /**
     * The text of the file name of the app's cache folder, null when there is none.
     */
    public static String readStringFromFileCache(Context context, String name) {
        try {
            return readString(new FileInputStream(new File(context.getCacheDir(), name)));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The path of the folder that holds the image loader's disk cache.
     */
    public static String getImageCacheFile(Context context) {
        return new File(context.getCacheDir(), IMAGE_CACHE_FOLDER).getAbsolutePath();
    }

    static String readString(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
