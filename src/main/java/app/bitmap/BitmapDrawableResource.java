/*
 * Wraps a decoded bitmap resource so it can be handed out as a BitmapDrawable bound to the given
 * Resources. Size, recycling and initialization are all delegated to the wrapped bitmap resource,
 * and each get() builds a new drawable around the same bitmap.
 */
package app.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Preconditions;

public final class BitmapDrawableResource implements Resource<BitmapDrawable>, Initializable {
    private final Resources resources;
    private final Resource<Bitmap> resource;

    private BitmapDrawableResource(Resources resources, Resource<Bitmap> resource) {
        this.resources = Preconditions.checkNotNull(resources);
        this.resource = Preconditions.checkNotNull(resource);
    }

    public static Resource<BitmapDrawable> create(Resources resources, Resource<Bitmap> resource) {
        // A null bitmap resource yields null rather than throwing, so a failed decode can be
        // passed straight through. A null Resources still fails the constructor's not-null check.
        return resource == null ? null : new BitmapDrawableResource(resources, resource);
    }

    @Override
    public Class<BitmapDrawable> getResourceClass() {
        return BitmapDrawable.class;
    }

    @Override
    public BitmapDrawable get() {
        return new BitmapDrawable(this.resources, this.resource.get());
    }

    @Override
    public int getSize() {
        return this.resource.getSize();
    }

    @Override
    public void recycle() {
        this.resource.recycle();
    }

    @Override
    public void initialize() {
        Resource<Bitmap> resource = this.resource;
        // Initialization is forwarded only when the wrapped resource supports it; otherwise this
        // does nothing.
        if (resource instanceof Initializable) {
            ((Initializable) resource).initialize();
        }
    }
}
