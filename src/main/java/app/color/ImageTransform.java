/*
 * Maps any object to one colour of a fixed ARGB palette by its hash code, so equal keys always
 * share a colour. Two palettes are offered as constants, and every public lookup method delegates
 * to getColor.
 */
package app.color;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Picks an avatar background colour for a key (usually a name) from a fixed palette. The same key
 * always gets the same colour.
 */
public final class ImageTransform {

    public static final ImageTransform DEFAULT = new ImageTransform(Arrays.asList(
            0xfff16364, 0xfff58559, 0xfff9a43e, 0xffe4c62e,
            0xff67bf74, 0xff59a2be, 0xff2093cd, 0xffad62a7, 0xff805781));

    public static final ImageTransform PALETTE = new ImageTransform(Arrays.asList(
            0xffe57373, 0xfff06292, 0xffba68c8, 0xff9575cd, 0xff7986cb,
            0xff64b5f6, 0xff4fc3f7, 0xff4dd0e1, 0xff4db6ac, 0xff81c784,
            0xffaed581, 0xffff8a65, 0xffd4e157, 0xffffd54f, 0xffffb74d,
            0xffa1887f, 0xff90a4ae));

    private final List<Integer> colors;

    private ImageTransform(List<Integer> colors) {
        this.colors = colors;
    }

    /** A null key counts as hash 0, so it gets the first colour. */
    public int getColor(Object key) {
        // The remainder is negative for a negative hash, so abs brings it into 0..size-1. For
        // example, hash -10 with the nine-colour DEFAULT gives -1, which becomes index 1.
        return colors.get(Math.abs(Objects.hashCode(key) % colors.size()));
    }

    public int createTransform(Object key) {
        return getColor(key);
    }

    public int transform(Object key) {
        return getColor(key);
    }

    public int getTransform(Object key) {
        return getColor(key);
    }

    public int colorFor(Object key) {
        return getColor(key);
    }
}
