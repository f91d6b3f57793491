/*
 * Stand-in for Fresco's ImagePipeline (see README): downloads http(s) images with OkHttp off the
 * main thread and keeps them in a memory cache that evictFromCache clears.
 */
package com.facebook.imagepipeline.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ImagePipeline {

    public interface Callback {
        void onBitmap(Bitmap bitmap);
    }

    private static final Map<Uri, Bitmap> sCache = new HashMap<>();
    private static final OkHttpClient sClient = new OkHttpClient();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * This stub clears only its in-memory map, while Fresco's ImagePipeline.evictFromCache also
     * evicts the URI from its disk caches.
     */
    public void evictFromCache(Uri uri) {
        synchronized (sCache) {
            sCache.remove(uri);
        }
    }

    public static Bitmap get(Uri uri) {
        synchronized (sCache) {
            return sCache.get(uri);
        }
    }

    public static void fetch(final Uri uri, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = sClient.newCall(new Request.Builder().url(uri.toString()).build()).execute();
                    final Bitmap bitmap;
                    try {
                        bitmap = response.isSuccessful() ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
                    } finally {
                        response.body().close();
                    }
                    if (bitmap == null) {
                        return;
                    }
                    synchronized (sCache) {
                        sCache.put(uri, bitmap);
                    }
                    sMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onBitmap(bitmap);
                        }
                    });
                } catch (IOException | IllegalArgumentException e) {
                    // the placeholder stays
                }
            }
        }).start();
    }
}
