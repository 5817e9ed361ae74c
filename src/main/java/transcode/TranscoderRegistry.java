/*
 * Registry of Glide transcoders keyed by a decoded class and a target class, with every method
 * synchronized on the registry. register appends entries in order. getTranscoder returns the first
 * entry that fits. getTranscodeClasses reports which target classes are reachable. When the
 * decoded type is already assignable to the target, a unit transcoder that passes the resource
 * through is used and no entry is consulted.
 */
package transcode;

import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.load.resource.transcode.UnitTranscoder;

import java.util.ArrayList;
import java.util.List;

public class TranscoderRegistry {
    private final List<Entry<?, ?>> entries = new ArrayList<>();


    public synchronized <Z, R> ResourceTranscoder<Z, R> getTranscoder(Class<Z> decodedClass,
                                                              Class<R> transcodedClass) {
        // This check comes before the entries, so a request such as Bitmap to Bitmap or Bitmap to
        // Object always gets the unit transcoder.
        if (transcodedClass.isAssignableFrom(decodedClass)) {
            return (ResourceTranscoder<Z, R>) UnitTranscoder.get();
        }

        // Registration order decides: the first matching entry wins, even if a later one is more
        // specific.
        for (Entry<?, ?> entry : entries) {
            if (entry.matches(decodedClass, transcodedClass)) {
                return (ResourceTranscoder<Z, R>) entry.transcoder;
            }
        }

        throw new IllegalArgumentException(
                "No transcoder registered to transcode from " + decodedClass + " to " + transcodedClass);
    }


    public synchronized <Z, R> List<Class<R>> getTranscodeClasses(Class<Z> decodedClass,
                                                                  Class<R> resourceClass) {
        List<Class<R>> transcodeClasses = new ArrayList<>();
        // Each matching entry adds resourceClass itself. The list therefore holds one copy per
        // match, or a single one for a unit conversion, and is empty when nothing fits.
        if (resourceClass.isAssignableFrom(decodedClass)) {
            transcodeClasses.add(resourceClass);
            return transcodeClasses;
        }
        for (Entry<?, ?> entry : entries) {
            if (entry.matches(decodedClass, resourceClass)) {
                transcodeClasses.add(resourceClass);
            }
        }
        return transcodeClasses;
    }


    public synchronized <Z, R> void register(Class<Z> decodedClass,
                                             Class<R> transcodedClass, ResourceTranscoder<Z, R> transcoder) {
        entries.add(new Entry<>(decodedClass, transcodedClass, transcoder));
    }

    private static final class Entry<Z, R> {
        private final Class<Z> dataClass;

        final ResourceTranscoder<Z, R> transcoder;
        private final Class<R> transcodedClass;

        Entry(Class<Z> dataClass, Class<R> transcodedClass,
                     ResourceTranscoder<Z, R> transcoder) {
            this.dataClass = dataClass;
            this.transcodedClass = transcodedClass;
            this.transcoder = transcoder;
        }

        /**
         * The entry's source must be the requested decoded class or a supertype of it, and its
         * output must be the requested class or a subtype of it. For example, an entry from
         * Drawable to byte[] matches a request from BitmapDrawable to byte[].
         */
        public boolean matches(Class<?> dataClass, Class<?> transcodedClass) {
            return this.dataClass.isAssignableFrom(dataClass)
                    && transcodedClass.isAssignableFrom(this.transcodedClass);
        }
    }
}
