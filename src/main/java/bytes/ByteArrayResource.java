/*
 * Wraps a byte array as a Glide resource whose size is the array length.
 */
package bytes;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.util.Preconditions;

public class ByteArrayResource implements Resource<byte[]> {
   private final byte[] data;

   public ByteArrayResource(byte[] bytes) {
      // checkNotNull throws on null, so get and getSize never see a null array.
      this.data = Preconditions.checkNotNull(bytes);
   }

   @Override
   public byte[] get() {
      return this.data;
   }

   @Override
   public Class<byte[]> getResourceClass() {
      return byte[].class;
   }

   @Override
   public int getSize() {
      return this.data.length;
   }

   @Override
   public void recycle() {
   }
}
