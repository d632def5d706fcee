/*
 * Stand-in for this class of a Volley fork that no registry serves. It hands on to Volley's own
 * ImageLoader, with a DiskBasedCache and an LruCache sized by the ImageCacheParams.
 */
package com.android.volley.cache.plus;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.cache.DiskLruBasedCache;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

public class SimpleImageLoader {

    private final ImageLoader imageLoader;

    public SimpleImageLoader(Context context, DiskLruBasedCache.ImageCacheParams params) {
        RequestQueue queue = new RequestQueue(new DiskBasedCache(params.diskCacheDir, params.diskCacheSize),
                new BasicNetwork(new HurlStack()));
        queue.start();
        final LruCache<String, Bitmap> memoria = new LruCache<String, Bitmap>(params.memCacheSize) {
            @Override
            protected int sizeOf(String url, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
        imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return memoria.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                memoria.put(url, bitmap);
            }
        });
    }

    /** Shows the picture at url in view; a view that is bound again drops its earlier request. */
    public void get(String url, final ImageView view) {
        Object anterior = view.getTag();
        if (anterior instanceof ImageLoader.ImageContainer) {
            ((ImageLoader.ImageContainer) anterior).cancelRequest();
        }
        view.setImageDrawable(null);
        view.setTag(imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer container, boolean imediato) {
                if (container.getBitmap() != null) {
                    view.setImageBitmap(container.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }));
    }

}
