package app.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import c2.n_2;
import c2.o_2;

import d2.m_2;

/**
 * Process-wide holder of one request queue shared by all ApiRequests.
 */
public class ApiClient {
    private static ApiClient instance;
    private static Context appContext;
    private o_2 queue;


    /**
     * Timeout in milliseconds; one retry with multiplier 1, so the retry gets the same 40000 ms.
     */
    public static final int TIME_OUT_NETWORK = 40000;
    public static final int MAX_RETRY_COUNT = 1;
    public static final float BACKOFF_MULTIPLIER = 1;

    private ApiClient(Context context) {
        // The first caller's context is kept; later callers' contexts are ignored.
        appContext = context;
        queue = getQueue();
        queue.f().clear();
        imageLoader = new d2.i_2(queue, new d2.i_2.a_2() {
            // Holds up to 20 bitmaps.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);
        });
    }

    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    public <T> void addTaggedRequest(n_2<T> request, String tag) {
        // Cancels pending requests with this tag before queueing, so only the newest request per
        // tag runs.
        getQueue().f().e(tag);
        getQueue().f().clear();
        getQueue().a(request);
    }

    public void cancelAll(Object tag) {
        getQueue().d(tag);
    }

    public o_2 getQueue() {
        if (queue == null) {
            // Created lazily from the application context so an activity context isn't retained.
            queue = m_2.a(appContext.getApplicationContext());
        }
        // The queue's cache is cleared on every access.
        queue.f().clear();
        return queue;
    }

    private d2.i_2 imageLoader;


}
