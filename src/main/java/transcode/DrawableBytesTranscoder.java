package transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import options.Options;

import resource.Resource;

import pool.BitmapPool;

import app.bitmap.BitmapResource;

/**
 * Chooses the byte transcoder by the drawable's runtime type. Bitmap and GIF drawables are
 * handled, and any other drawable yields null.
 */
public final class DrawableBytesTranscoder implements Transcoder<Drawable, byte[]> {


    private final BitmapPool bitmapPool;


    private final Transcoder<Bitmap, byte[]> bitmapTranscoder;


    private final Transcoder<GifDrawable, byte[]> gifTranscoder;

    public DrawableBytesTranscoder(
            BitmapPool bitmapPool,
            Transcoder<Bitmap, byte[]> bitmapTranscoder,
            Transcoder<GifDrawable, byte[]> gifTranscoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapTranscoder = bitmapTranscoder;
        this.gifTranscoder = gifTranscoder;
    }

    @Override
    public Resource<byte[]> transcode(final Resource<Drawable> drawable, final Options options) {
        Drawable toTranscode = drawable.get();
        if (toTranscode instanceof BitmapDrawable) {
            // The bitmap is rewrapped with the pool because the bitmap transcoder takes a
            // Resource<Bitmap>. The outer drawable resource is not passed on.
            return bitmapTranscoder.transcode(
                    BitmapResource.obtain(((BitmapDrawable) toTranscode).getBitmap(), bitmapPool), options);
        } else if (toTranscode instanceof GifDrawable) {
            return gifTranscoder.transcode(asGifResource(drawable), options);
        } else {
            // Callers must handle null for drawables that are neither bitmaps nor GIFs.
            return null;
        }
    }


    /**
     * Unchecked cast through Resource<?>. It is valid only because transcode has already seen that
     * get() returns a GifDrawable.
     */
    private static Resource<GifDrawable> asGifResource(final Resource<Drawable> drawable) {
        return (Resource<GifDrawable>) (Resource<?>) drawable;
    }

}
