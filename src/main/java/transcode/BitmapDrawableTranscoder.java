package transcode;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import util.Preconditions;

import options.Options;

import resource.Resource;

import app.bitmap.LazyBitmapDrawableResource;

/**
 * Delegates to LazyBitmapDrawableResource.obtain and passes the input resource on instead of
 * recycling it here.
 */
public class BitmapDrawableTranscoder implements Transcoder<Bitmap, BitmapDrawable> {
    private final Resources resources;

    public BitmapDrawableTranscoder(Resources resources) {
        // A missing Resources is rejected when the object is built, not when transcode runs.
        this.resources = Preconditions.checkNotNull(resources);
    }

    @Override
    public Resource<BitmapDrawable> transcode(final Resource<Bitmap> resource, final Options options) {
        return LazyBitmapDrawableResource.obtain(resources, resource);
    }
}
