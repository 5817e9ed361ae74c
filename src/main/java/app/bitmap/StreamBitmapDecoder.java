/*
 * Decodes a Bitmap from an InputStream through Glide's Downsampler. decode layers the source in a
 * buffered stream, which is reused if the source is already one. It then adds an
 * exception-catching stream and a mark-enforcing stream, and gives the downsampler callbacks.
 * These fix the buffer's mark limit once bounds are read, and rethrow any read error the
 * exception-catching stream swallowed. The wrapper streams are released in a finally block, but
 * the buffered stream only when this method created it.
 */
package app.bitmap;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.ExceptionCatchingInputStream;
import com.bumptech.glide.util.MarkEnforcingInputStream;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

public class StreamBitmapDecoder implements ResourceDecoder<InputStream, Bitmap> {
    private final ArrayPool byteArrayPool;
    private final Downsampler downsampler;

    public StreamBitmapDecoder(Downsampler downsampler, ArrayPool byteArrayPool) {
        this.downsampler = downsampler;
        this.byteArrayPool = byteArrayPool;
    }

    @Override
    public boolean handles(InputStream source, Options options) {
        return this.downsampler.handles(source);
    }

    @Override
    public Resource<Bitmap> decode(InputStream source, int width, int height, Options options) throws IOException {
        boolean ownsBufferStream;
        RecyclableBufferedInputStream bufferStream;
        // A caller-supplied buffered stream belongs to the caller, so it must not be released
        // here. Releasing it would hand its buffer back to the array pool while the caller still
        // reads it.
        if (source instanceof RecyclableBufferedInputStream) {
            bufferStream = (RecyclableBufferedInputStream) source;
            ownsBufferStream = false;
        } else {
            bufferStream = new RecyclableBufferedInputStream(source, this.byteArrayPool);
            ownsBufferStream = true;
        }
        // Read errors are recorded here instead of thrown mid-decode. They surface later through
        // onDecodeComplete.
        ExceptionCatchingInputStream exceptionStream = ExceptionCatchingInputStream.obtain(bufferStream);
        MarkEnforcingInputStream recyclableBufferedInputStream = new MarkEnforcingInputStream(exceptionStream);
        DecodeCallbacks callbacks = new DecodeCallbacks(bufferStream, exceptionStream);
        try {
            return this.downsampler.decode(recyclableBufferedInputStream, width, height, options, callbacks);
        } finally {
            // Runs whether decode returns or throws, so the pooled wrapper and any buffer taken
            // from byteArrayPool are always given back.
            exceptionStream.release();
            if (ownsBufferStream) {
                bufferStream.release();
            }
        }
    }

    static class DecodeCallbacks implements Downsampler.DecodeCallbacks {
        private final ExceptionCatchingInputStream exception;
        private final RecyclableBufferedInputStream stream;

        DecodeCallbacks(RecyclableBufferedInputStream stream, ExceptionCatchingInputStream exception) {
            this.stream = stream;
            this.exception = exception;
        }

        @Override
        public void onObtainBounds() {
            // Called after the bounds pass so the buffered stream can still be reset to the start
            // for the full decode.
            this.stream.fixMarkLimit();
        }

        @Override
        public void onDecodeComplete(BitmapPool bitmapPool, Bitmap downsampled) {
            try {
                // A recorded read error means the decoded bitmap may be incomplete. It is returned
                // to the pool before the error propagates, so it is not leaked.
                IOException ex = this.exception.getException();
                if (ex != null) {
                    if (downsampled != null) {
                        bitmapPool.put(downsampled);
                    }
                    throw ex;
                }
            } catch (Throwable thrown) {
                // The Downsampler callback does not declare IOException, so the checked exception
                // is smuggled out unchanged rather than wrapped.
                throw sneakyThrow(thrown);
            }
        }

        // Rethrows a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
