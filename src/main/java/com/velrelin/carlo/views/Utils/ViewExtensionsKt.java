/*
 * Small static view helpers for unit conversion, visibility and text styling.
 */
package com.velrelin.carlo.views.Utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;

import java.util.Iterator;
import java.util.List;

public final class ViewExtensionsKt {

    /**
     * Uses the context's density and truncates, e.g. 10 dp at density 2.75 gives 27.5, returned as
     * 27.
     */
    public static final int dpToPx(Context context, float dp) {
        Resources res = context.getResources();
        return (int)(dp * res.getDisplayMetrics().density);
    }

    /**
     * Converts with the system display metrics and keeps the fraction; unit 1 is
     * TypedValue.COMPLEX_UNIT_DIP.
     */
    public static final float dpToPxNumber(Number number) {
        return TypedValue.applyDimension(1, number.floatValue(), Resources.getSystem().getDisplayMetrics());
    }

    public static final void setGone(View view, boolean isGone) {
        // 8 is View.GONE and 0 is View.VISIBLE.
        view.setVisibility(isGone ? 8 : 0);
    }

    public static final void setInvisible(View view, boolean isInvisible) {
        // 4 is View.INVISIBLE.
        view.setVisibility(isInvisible ? 4 : 0);
    }

    public static final void setAllInvisible(List<? extends View> views, boolean isInvisible) {
        Iterator<? extends View> iterator = views.iterator();

        while(iterator.hasNext()) {
            View t = iterator.next();
            setInvisible(t, isInvisible);
        }

    }

    public static final Spanned applySemiBoldSpans(Spanned spanned) {
        // valueOf reuses the input when it is already a SpannableStringBuilder, so its spans are
        // then edited in place. Spans are read from the original, so removing them from the
        // builder does not disturb the loop.
        SpannableStringBuilder spannableString = SpannableStringBuilder.valueOf(spanned);
        StyleSpan[] boldSpans = spanned.getSpans(0, spanned.length(), StyleSpan.class);
        int count = boldSpans.length;

        for(int i = 0; i < count; ++i) {
            StyleSpan boldSpan = boldSpans[i];
            int start = spanned.getSpanStart(boldSpan);
            int end = spanned.getSpanEnd(boldSpan);
            int flags = spanned.getSpanFlags(boldSpan);
            spannableString.removeSpan(boldSpan);
            // Every StyleSpan, bold or not, is swapped for one with this typeface's style, created
            // with style 1 (Typeface.BOLD). Start, end and flags are kept.
            Typeface semiBoldTypeface = Typeface.create("montserrat_semi_bold", 1);
            spannableString.setSpan(new StyleSpan(semiBoldTypeface.getStyle()), start, end, flags);
        }

        // Returns the rebuilt copy.
        return spannableString;
    }
}
