/*
 * Static, non-instantiable helper that hands font-resource loading to ResourcesCompat, so the same
 * call works across Android versions.
 */
package app.font;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

/**
 * Loads a font resource (R.font.*).
 */
public final class FontResolver {
    private FontResolver() {
    }

    public static Typeface getFont(Context context, int fontRes) {
        return ResourcesCompat.getFont(context, fontRes);
    }
}
