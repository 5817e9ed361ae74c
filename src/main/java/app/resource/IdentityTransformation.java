/*
 * Glide Transformation that leaves resources untouched, shared as one instance for every type.
 */
package app.resource;

import android.content.Context;

import com.bumptech.glide.load.Transformation;

import com.bumptech.glide.load.engine.Resource;

import java.security.MessageDigest;

/**
 * A transformation that returns the input resource unchanged.
 */
public final class IdentityTransformation<T> implements Transformation<T> {
    private static final Transformation<?> INSTANCE = new IdentityTransformation<>();

    @SuppressWarnings("unchecked")
    public static <T> IdentityTransformation<T> getInstance() {
        // The unchecked cast holds for any T, because transform only returns its argument and
        // never reads the value.
        return (IdentityTransformation<T>) INSTANCE;
    }

    private IdentityTransformation() {
        // Do nothing.
    }

    @Override
    public Resource<T> transform(
            Context context, Resource<T> res, int outWidth, int outHeight) {
        return res;
    }

    /**
     * Writes no bytes, so applying this transformation adds nothing to the disk cache key.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Do nothing.
    }
}
