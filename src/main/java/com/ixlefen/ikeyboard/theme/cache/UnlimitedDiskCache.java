package com.ixlefen.ikeyboard.theme.cache;

import java.io.File;

/**
 * The image disk cache that BitmapUtils configures: hands on to the image loader's own
 * unlimited disk cache in the given folder.
 */
public class UnlimitedDiskCache extends com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache {
    public UnlimitedDiskCache(File cacheDir) {
        super(cacheDir);
    }
}
