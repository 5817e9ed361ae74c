/*
 * Labels chart axis values as whole numbers by casting to int, which truncates toward zero: 3.9
 * prints as "3" and -2.5 as "-2".
 */
package com.velrelin.carlo.views.CarloUser;

import com.github.mikephil.charting.formatter.ValueFormatter;

class IntegerAxisFormatter extends ValueFormatter {
    final MyPurchasesGraphActivity activity;

    IntegerAxisFormatter(MyPurchasesGraphActivity activity) {
        this.activity = activity;
    }

    @Override
    public String getFormattedValue(float value) {
        return String.valueOf((int) value);
    }
}
