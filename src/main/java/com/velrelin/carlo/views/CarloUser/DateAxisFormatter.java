/*
 * Turns chart x values, counted in units of unitMillis, back into date labels using the given
 * format; the activity field is not used when formatting.
 */
package com.velrelin.carlo.views.CarloUser;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.github.mikephil.charting.formatter.ValueFormatter;

class DateAxisFormatter extends ValueFormatter {
    final MyPurchasesGraphActivity activity;
    final SimpleDateFormat format;
    final long unitMillis;

    DateAxisFormatter(MyPurchasesGraphActivity activity, SimpleDateFormat format, long unitMillis) {
        this.activity = activity;
        this.format = format;
        this.unitMillis = unitMillis;
    }

    @Override
    public String getFormattedValue(float value) {
        // The float is cast to long before multiplying, so any fraction is dropped: 455000.7
        // becomes 455000 × 3600000 ms when the unit is an hour.
        return format.format(new Date((long)value * unitMillis));
    }
}
