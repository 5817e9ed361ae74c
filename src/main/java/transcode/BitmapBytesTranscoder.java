/*
 * Glide transcoder that compresses a decoded bitmap into encoded image bytes with a fixed format
 * and quality, by default JPEG at 100.
 */
package transcode;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

import bytes.ByteArrayResource;

import java.io.ByteArrayOutputStream;

public class BitmapBytesTranscoder implements ResourceTranscoder<Bitmap, byte[]> {
    private final Bitmap.CompressFormat format;
    private final int quality;

    public BitmapBytesTranscoder() {
        this(Bitmap.CompressFormat.JPEG, 100);
    }

    public BitmapBytesTranscoder(Bitmap.CompressFormat format, int quality) {
        this.format = format;
        this.quality = quality;
    }

    @Override
    public Resource<byte[]> transcode(final Resource<Bitmap> resource, final Options options) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        resource.get().compress(format, quality, os);
        // The bitmap resource is released as soon as its bytes are written, so the caller must not
        // use it after transcode returns.
        resource.recycle();
        return new ByteArrayResource(os.toByteArray());
    }
}
