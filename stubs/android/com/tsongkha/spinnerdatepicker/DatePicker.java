// Stand-in for SpinnerDatePicker, which no registry here serves.
package com.tsongkha.spinnerdatepicker;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/** Day, month and year spinners holding one date, never past the maximum date. Months are 0-based, as in Calendar. */
public class DatePicker extends LinearLayout implements NumberPicker.OnValueChangeListener {
    final NumberPicker day, month, year;
    private final Calendar max = Calendar.getInstance();
    Runnable onChange;

    public DatePicker(Context context) {
        super(context);
        day = add();
        month = add();
        year = add();
        String[] months = new DateFormatSymbols().getShortMonths();
        month.setFormatter(m -> months[m]);
        // The earliest year is fixed at 1900 and the class has no setMinDate. SpinnerDatePicker's
        // DatePicker, like Android's, also takes a minimum date, and only the maximum is kept
        // here.
        year.setMinValue(1900);
        day.setMinValue(1);
        max.set(2100, Calendar.DECEMBER, 31);
        Calendar today = Calendar.getInstance();
        updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    private NumberPicker add() {
        NumberPicker p = new NumberPicker(getContext());
        p.setOnValueChangedListener(this);
        addView(p, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return p;
    }

    public int getYear() { return year.getValue(); }
    public int getMonth() { return month.getValue(); }
    public int getDayOfMonth() { return day.getValue(); }

    public void setMaxDate(long maxDate) {
        max.setTimeInMillis(maxDate);
        updateDate(getYear(), getMonth(), getDayOfMonth());
    }

    /** Sets the date, with the day clamped to the month's length and the whole date to the maximum. */
    public void updateDate(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m, 1);
        c.set(Calendar.DAY_OF_MONTH, Math.min(d, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        // Only the maximum clamps the date. A date before 1900 is not raised to the lowest year,
        // because there is no minimum date to compare it with, unlike the library's picker.
        if (c.after(max)) c.setTimeInMillis(max.getTimeInMillis());
        boolean lastYear = c.get(Calendar.YEAR) == max.get(Calendar.YEAR);
        boolean lastMonth = lastYear && c.get(Calendar.MONTH) == max.get(Calendar.MONTH);
        year.setMaxValue(max.get(Calendar.YEAR));
        year.setValue(c.get(Calendar.YEAR));
        month.setMaxValue(lastYear ? max.get(Calendar.MONTH) : 11);
        month.setValue(c.get(Calendar.MONTH));
        day.setMaxValue(lastMonth ? max.get(Calendar.DAY_OF_MONTH) : c.getActualMaximum(Calendar.DAY_OF_MONTH));
        day.setValue(c.get(Calendar.DAY_OF_MONTH));
        if (onChange != null) onChange.run();
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        updateDate(getYear(), getMonth(), getDayOfMonth());
    }
}
