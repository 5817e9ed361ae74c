package com.velrelin.carlo.views.CarloUser;

import m6.e_2;

/**
 * Labels the y axis with whole numbers, dropping the fraction, e.g. 12.9 shows as "12".
 */
class IntegerAxisFormatter extends e_2 {
    final MyPurchasesGraphActivity activity;

    IntegerAxisFormatter(MyPurchasesGraphActivity activity) {
        this.activity = activity;
    }

    @Override
    public String d(float value) {
        return String.valueOf((int) value);
    }
}
