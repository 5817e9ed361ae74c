// Stand-in for SpinnerDatePicker, which no registry here serves.
package com.tsongkha.spinnerdatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.View;

import java.text.DateFormat;
import java.util.Calendar;

/** A dialog around a DatePicker; OK reports the picked date to the listener, Cancel cancels. */
public class DatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {
    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    private final DatePicker picker;
    private final OnDateSetListener callback;

    DatePickerDialog(Context context, int spinnerTheme, OnDateSetListener callback, Calendar defaultDate,
                     Calendar maxDate, boolean showTitle, boolean showDaySpinner) {
        super(context);
        this.callback = callback;
        picker = new DatePicker(spinnerTheme == 0 ? context : new ContextThemeWrapper(context, spinnerTheme));
        picker.day.setVisibility(showDaySpinner ? View.VISIBLE : View.GONE);
        // Only a maximum date reaches the picker. SpinnerDatePicker's dialog also receives the
        // builder's minimum date.
        picker.setMaxDate(maxDate.getTimeInMillis());
        picker.updateDate(defaultDate.get(Calendar.YEAR), defaultDate.get(Calendar.MONTH), defaultDate.get(Calendar.DAY_OF_MONTH));
        if (showTitle) {
            picker.onChange = () -> {
                Calendar c = Calendar.getInstance();
                c.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                setTitle(DateFormat.getDateInstance(DateFormat.LONG).format(c.getTime()));
            };
            picker.onChange.run();
        }
        setView(picker);
        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE) {
            picker.clearFocus();
            if (callback != null) callback.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        } else cancel();
    }
}
