/*
 * A fluent builder: getInstance returns a new loader each call, and the with methods set its
 * fields. load hands them to a new SvgLoader and translates its ready and failed callbacks into
 * onSuccess and onError.
 */
package imageloading;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import svg.SvgLoadListener;
import svg.SvgLoader;

/** The banner image loader: the same loading as svg.SvgLoader, with success/error callbacks. */
public class ImageLoader {
    private Context context;
    private ImageLoadListener listener;

    public static ImageLoader getInstance() {
        return new ImageLoader();
    }

    public ImageLoader withContext(Context context) {
        this.context = context;
        return this;
    }

    public ImageLoader withListener(ImageLoadListener listener) {
        this.listener = listener;
        return this;
    }

    public void load(Uri uri, ImageView target) {
        SvgLoader.create().with(context).withListener(new SvgLoadListener() {
            @Override
            public void onResourceReady() {
                // The listener is optional; without one, the load still runs and its outcome is
                // ignored.
                if (listener != null) listener.onSuccess();
            }

            @Override
            public void onLoadFailed() {
                if (listener != null) listener.onError();
            }
        }).load(uri, target);
    }
}
