/*
 * Glide transcoder that returns the encoded GIF bytes already held by a GifDrawable, without
 * re-encoding any frames.
 */
package transcode;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.util.ByteBufferUtil;

import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

import bytes.ByteArrayResource;

import java.nio.ByteBuffer;

public class GifDrawableBytesTranscoder implements ResourceTranscoder<GifDrawable, byte[]> {

    @Override
    public Resource<byte[]> transcode(final Resource<GifDrawable> resource, final Options options) {
        GifDrawable gifData = resource.get();
        ByteBuffer byteBuffer = gifData.getBuffer();
        // The drawable's ByteBuffer is converted by ByteBufferUtil.toBytes, and the resulting
        // array is wrapped as a byte-array resource.
        return new ByteArrayResource(ByteBufferUtil.toBytes(byteBuffer));
    }
}
