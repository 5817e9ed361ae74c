/*
 * Keeps one process-wide Volley RequestQueue behind a synchronized singleton and feeds ApiRequest
 * instances into it. The queue is built lazily from the application context. Its disk cache is
 * emptied at construction, on every getQueue() call and again before each add, so no request is
 * answered from a stored response. An image loader with a small in-memory bitmap cache is also set
 * up over the same queue.
 */
package app.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class ApiClient {
    private static ApiClient instance;
    private static Context appContext;
    private RequestQueue queue;


    public static final int TIME_OUT_NETWORK = 40000;
    public static final int MAX_RETRY_COUNT = 1;
    public static final float BACKOFF_MULTIPLIER = 1;

    private ApiClient(Context context) {
        // Must be assigned before the getQueue() call below, which needs it to create the queue.
        appContext = context;
        queue = getQueue();
        queue.getCache().clear();
        imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
            // LruCache counts entries by default, so this holds up to 20 bitmaps keyed by URL.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Only the first caller's context is kept; contexts passed on later calls are ignored.
     */
    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    public <T> void addTaggedRequest(Request<T> request, String tag) {
        // Drops the cached response stored under this tag (the request URL) before queueing.
        getQueue().getCache().remove(tag);
        // Clears every cached entry, not only the one for this tag.
        getQueue().getCache().clear();
        getQueue().add(request);
    }

    public void cancelAll(Object tag) {
        getQueue().cancelAll(tag);
    }

    public RequestQueue getQueue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        queue.getCache().clear();
        return queue;
    }

    private ImageLoader imageLoader;


}
