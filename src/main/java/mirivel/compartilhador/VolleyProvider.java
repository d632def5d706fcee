/*
 * Holds one process-wide Volley request queue and disk-backed image loader in static fields, which
 * the first constructor call sets up. The getters read those fields.
 */
package mirivel.compartilhador;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.cache.DiskLruBasedCache;
import com.android.volley.cache.plus.SimpleImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleyProvider {

    private static Context context;
    private static RequestQueue requestQueue = null;
    private static DiskLruBasedCache.ImageCacheParams imageCache;
    private static SimpleImageLoader imageLoader;

    public VolleyProvider(Context ctx) {
        // Only the first construction does setup; later calls with another context change nothing.
        if(context==null) {
            context = ctx;
            requestQueue = getRequestQueue();

            imageCache = new DiskLruBasedCache.ImageCacheParams(context, "Imagens");

            // 1024 * 1024 * 30 = 31,457,280 bytes of disk cache.
            imageCache.diskCacheSize = 1024 * 1024 * 30;
            imageCache.setMemCacheSizePercent(0.5f);
            imageCache.compressQuality = 100;
            imageCache.compressFormat = Bitmap.CompressFormat.JPEG;
            imageLoader = new SimpleImageLoader(context, imageCache);
        }
    }

    /**
     * Needs the constructor to have run first, because it reads context; it uses the application
     * context.
     */
    public static RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Returns null until a VolleyProvider has been constructed.
     */
    public static SimpleImageLoader getImageLoader() {
        return imageLoader;
    }

}
