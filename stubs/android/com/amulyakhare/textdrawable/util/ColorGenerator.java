// Stand-in for TextDrawable, which no registry here serves.
package com.amulyakhare.textdrawable.util;

import java.util.Arrays;
import java.util.List;

/** Picks a colour from a fixed list by the key's hash, so one key always gets the same colour. */
public class ColorGenerator {
    public static final ColorGenerator MATERIAL = new ColorGenerator(Arrays.asList(
            0xffe53935, 0xffd81b60, 0xff8e24aa, 0xff5e35b1, 0xff3949ab, 0xff1e88e5, 0xff039be5, 0xff00acc1,
            0xff00897b, 0xff43a047, 0xff7cb342, 0xfffb8c00, 0xfff4511e, 0xff6d4c41, 0xff546e7a));

    private final List<Integer> colors;

    private ColorGenerator(List<Integer> colors) { this.colors = colors; }

    /**
     * Negative hashes can pick a different colour here than in the library, which takes Math.abs
     * of the hash before the modulo.
     */
    public int getColor(Object key) { return colors.get(Math.floorMod(key.hashCode(), colors.size())); }
}
