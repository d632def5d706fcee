/* Stand-in for this class of a Volley fork that no registry serves: the settings of SimpleImageLoader. */
package com.android.volley.cache;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class DiskLruBasedCache {

    public static class ImageCacheParams {
        public File diskCacheDir;
        public int diskCacheSize;
        public int memCacheSize;
        public int compressQuality;
        public Bitmap.CompressFormat compressFormat;

        public ImageCacheParams(Context context, String diskCacheDirectoryName) {
            diskCacheDir = new File(context.getCacheDir(), diskCacheDirectoryName);
        }

        /** The memory cache gets this share of the app's maximum memory, in bytes. */
        public void setMemCacheSizePercent(float percent) {
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory());
        }
    }

}
