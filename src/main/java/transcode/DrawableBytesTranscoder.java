/*
 * Glide transcoder that turns a drawable into bytes by picking a delegate from the drawable's
 * runtime type. The bitmap of a BitmapDrawable is wrapped in a pooled bitmap resource and given to
 * the bitmap transcoder. A GifDrawable is passed as-is to the GIF transcoder. Any other drawable
 * yields null, which callers must handle.
 */
package transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

public final class DrawableBytesTranscoder implements ResourceTranscoder<Drawable, byte[]> {


    /**
     * Pool that the temporary BitmapResource built in transcode is tied to.
     */
    private final BitmapPool bitmapPool;


    private final ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder;


    private final ResourceTranscoder<GifDrawable, byte[]> gifTranscoder;

    public DrawableBytesTranscoder(
            BitmapPool bitmapPool,
            ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder,
            ResourceTranscoder<GifDrawable, byte[]> gifTranscoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapTranscoder = bitmapTranscoder;
        this.gifTranscoder = gifTranscoder;
    }

    @Override
    public Resource<byte[]> transcode(final Resource<Drawable> drawable, final Options options) {
        Drawable toTranscode = drawable.get();
        if (toTranscode instanceof BitmapDrawable) {
            return bitmapTranscoder.transcode(
                    BitmapResource.obtain(((BitmapDrawable) toTranscode).getBitmap(), bitmapPool), options);
        } else if (toTranscode instanceof GifDrawable) {
            return gifTranscoder.transcode(asGifResource(drawable), options);
        } else {
            return null;
        }
    }


    /**
     * This is an unchecked cast through a wildcard. It is only correct because transcode calls it
     * after confirming that the drawable is a GifDrawable.
     */
    private static Resource<GifDrawable> asGifResource(final Resource<Drawable> drawable) {
        return (Resource<GifDrawable>) (Resource<?>) drawable;
    }

}
