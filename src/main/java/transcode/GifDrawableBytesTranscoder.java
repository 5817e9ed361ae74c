package transcode;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import options.Options;

import resource.Resource;

import util.ByteBufferUtil;

import bytes.ByteArrayResource;

import java.nio.ByteBuffer;

/**
 * Turns the drawable's buffer into a byte array. The input resource is not recycled here.
 */
public class GifDrawableBytesTranscoder implements Transcoder<GifDrawable, byte[]> {

    @Override
    public Resource<byte[]> transcode(final Resource<GifDrawable> resource, final Options options) {
        GifDrawable gifData = resource.get();
        ByteBuffer byteBuffer = gifData.getBuffer();
        return new ByteArrayResource(ByteBufferUtil.toBytes(byteBuffer));
    }
}
