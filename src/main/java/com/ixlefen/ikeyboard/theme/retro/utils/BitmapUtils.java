/*
 * Image helpers. They set up the shared Universal Image Loader instance with a single-thread FIFO
 * queue, placeholder drawables and an unlimited disk cache. They also render a View into a Bitmap
 * and write bitmaps as JPEG files into a temp folder. saveBitmap relies on getTempSaveDir to build
 * and create that folder. getTempSaveDir uses external storage when it is mounted and a
 * root-relative path otherwise.
 */
package com.ixlefen.ikeyboard.theme.retro.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.ixlefen.ikeyboard.theme.cache.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtils {
    /**
     * Relative to the storage root chosen in getTempSaveDir.
     */
    public static String TEMP_FOLDER = "theme/temp";
    /**
     * IN_SAMPLE_INT lets the decoder shrink images by a whole-number subsampling factor.
     */
    public static DisplayImageOptions sImageOptions = new DisplayImageOptions
            .Builder()
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .build();

    public static final void InitImageLoader(Context ctx) {

        // Drawable ids are resolved by name; they become the loading placeholder and the image
        // shown on failure or empty URI.
        int loadingImgId = ResUtils.getResId(ctx, "drawable", "loading");
        int loadFailedId = ResUtils.getResId(ctx, "drawable", "online_load_failed");
        DisplayImageOptions defaultDisplayOptions
                = new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingImgId)
                .showImageOnFail(loadFailedId)
                .showImageForEmptyUri(loadFailedId)
                .resetViewBeforeLoading(false)
                .delayBeforeLoading(0)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // One worker thread in FIFO order fetches images one at a time in request order; the
        // downloader waits 5 s to connect and 10 s to read, and the decoder is built with logging
        // on.
        ImageLoaderConfiguration defaultImageLoaderConfiguration
                = new ImageLoaderConfiguration.Builder(ctx)
                .threadPoolSize(1)
                    .imageDownloader(new BaseImageDownloader(ctx, 5000, 10000))
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .defaultDisplayImageOptions(defaultDisplayOptions)
                        .diskCache(new UnlimitedDiskCache(new File(FileUtils.getImageCacheFile(ctx))))
                .imageDownloader(new BaseImageDownloader(ctx, 5000, 10000))
                .imageDecoder(new BaseImageDecoder(true))
                .build();
        // The singleton takes its configuration only on the first init, so an existing instance is
        // destroyed first to let this method run again with new settings.
        if(ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
            LogForTest.logW("Imageloader", "ImageLoader已经构建，销毁");
        }
        ImageLoader.getInstance().init(defaultImageLoaderConfiguration);
        LogForTest.logW("Imageloader", "ImageLoader已经构建，销毁");
    }

	/**
	 * 将控件以下部分转换成bitmap
	 * @param view
	 * @return the view's drawing cache
	 */
	public static Bitmap convertViewToBitmap(View view){
        // UNSPECIFIED lets the view measure to its own preferred size; a view that was never laid
        // out is then given that size before its drawing cache is built.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        if (!view.isLaidOut()) {
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // buildDrawingCache runs after layout so the cached bitmap has the size just measured.
        view.buildDrawingCache();
		return view.getDrawingCache();
	}

	public static String saveBitmap(Context context, Bitmap bm, String fileName) {
		
	    // A null argument or empty file name returns null without touching storage.
	    if (context == null || bm == null || TextUtils.isEmpty(fileName)) {
	    	return null;
	    }
	    String result = null;
	    OutputStream outStream = null;
	    try {
            // The temp dir already ends with a slash, so the name is appended directly; the file
            // is created first so the content resolver can open its file URI for writing.
            Uri uri = Uri.fromFile(new File(getTempSaveDir() + fileName));
            File file = new File(uri.getPath());
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
	        ContentResolver cr = context.getContentResolver();
	        
	        outStream = cr.openOutputStream(uri);
	        // JPEG at quality 80, so any transparency in the bitmap is not kept.
	        if (outStream != null)
	        	bm.compress(Bitmap.CompressFormat.JPEG, 80, outStream);
	        // An exception thrown before this line leaves result null.
	        result = getTempSaveDir() + fileName;
	    } catch (FileNotFoundException e) {

	    } catch (Exception e) {

	    } finally {
	        try {
	            outStream.close();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }	    
        return result;
	}

	public static  String getTempSaveDir(){
		String backupDirStr = "";
		// Example: with storage mounted at /storage/emulated/0 this yields
		// /storage/emulated/0/theme/temp/, otherwise /theme/temp/.
		if(isSDCardMounted()){
			backupDirStr = Environment.getExternalStorageDirectory().toString() +
					System.getProperty("file.separator");
		}
		else{
			backupDirStr = System.getProperty("file.separator");
		}
		File tmpSaveDir = new File(backupDirStr + TEMP_FOLDER);
		if(!tmpSaveDir.exists()){
			// mkdirs also creates any missing parent folders.
			tmpSaveDir.mkdirs();
		}
		return tmpSaveDir.getAbsolutePath() +"/";
	}
	
	public static boolean isSDCardMounted() {
        // Only the read-write mounted state counts; read-only or removed media take the
        // root-relative path.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
