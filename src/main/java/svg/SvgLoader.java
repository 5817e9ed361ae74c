/*
 * Builds a Glide request for a URI and tells an optional listener whether the image loaded.
 * create, with and withListener set up the loader in a chain before load is called, and each of
 * them is optional.
 */
package svg;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Loads a remote image (the wallet and banner icons) into an ImageView through Glide and reports
 * the outcome to the listener; a failure lets the caller fall back to another loader.
 */
public class SvgLoader {
    private Context context;
    /**
     * When null, results are not reported.
     */
    private SvgLoadListener listener;

    public static SvgLoader create() {
        return new SvgLoader();
    }

    public SvgLoader with(Context context) {
        this.context = context;
        return this;
    }

    public SvgLoader withListener(SvgLoadListener listener) {
        this.listener = listener;
        return this;
    }

    public void load(Uri uri, ImageView target) {
        // Without a context from with, the target view's own context is used.
        Glide.with(context != null ? context : target.getContext())
                .load(uri)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> t, boolean isFirstResource) {
                        if (listener != null) listener.onLoadFailed();
                        // Returning false lets Glide carry on with its own handling, so the target
                        // is still updated on failure.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> t, DataSource dataSource, boolean isFirstResource) {
                        if (listener != null) listener.onResourceReady();
                        // The same on success: Glide still puts the image into the view after the
                        // listener runs.
                        return false;
                    }
                })
                .into(target);
    }
}
