// Stand-in for MPAndroidChart, which no registry here serves.
package com.github.mikephil.charting.utils;

import java.util.Locale;

public final class Utils {
    private Utils() { }

    /** e.g. formatNumber(1234.5f, 0, true) is "1,235". */
    public static String formatNumber(float number, int digitCount, boolean separateThousands) {
        return String.format(Locale.US, "%" + (separateThousands ? "," : "") + "." + Math.max(0, digitCount) + "f", number);
    }
}
