/*
 * Dialog fragment that shows a spinner date picker and reports the chosen date when the dialog
 * closes. newInstance stores an optional starting date, and onCreateDialog builds the picker
 * capped at today. onDateSet records the pick, and onDismiss passes it to the registered listener
 * unless the dialog was cancelled.
 */
package com.velrelin.carlo.views.Utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import com.velrelin.carlo.R;
import com.tsongkha.spinnerdatepicker.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DatePickerFragment extends DialogFragment implements com.tsongkha.spinnerdatepicker.DatePickerDialog.OnDateSetListener {

    /**
     * Hold the last picked date; -1 in all three means there is nothing to report.
     */
    private int year;
    private int month;
    private int day;

    private OnDateSetListener _listener;

    /**
     * An empty or null date leaves the fragment without arguments, so the picker starts at today.
     */
    public static DatePickerFragment newInstance(String date) {
        DatePickerFragment fragment = new DatePickerFragment();

        if (!TextUtils.isEmpty(date)) {
            Bundle extras = new Bundle();
            extras.putString("ARG_DATE", date);
            fragment.setArguments(extras);
        }
        return fragment;
    }

    public void setOnDateSetListener(OnDateSetListener listener) {
        this._listener = listener;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Android calls onCancel before onDismiss, so clearing the date here stops a cancelled
        // dialog from reporting.
        year = -1;
        month = -1;
        day = -1;

        super.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar calendar = Calendar.getInstance();

        if(getArguments() != null) {
            SimpleDateFormat dbFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            try {
                // The stored date must be in dd/MM/yyyy form. If parsing fails, the trace is
                // printed and the picker starts at today.
                calendar.setTime(dbFormat.parse(getArguments().getString("ARG_DATE")));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Cleared on each build, so a pick from an earlier dialog is not reported again.
        year = -1;
        month = -1;
        day = -1;

        final Calendar today = Calendar.getInstance();

        Dialog dpd = new com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder()
                .context(this.getContext())
                .callback(this)
                .spinnerTheme(R.style.datepicker)
                .showTitle(true)
                .showDaySpinner(true)
                .defaultDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE))
                .maxDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE))
                .build();

        dpd.setCancelable(true);
        return dpd;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Fires only when all three parts were set. The values are passed on exactly as the picker
        // supplied them.
        if (this._listener != null && year != -1 && month != -1 && day != -1)
            this._listener.onDateSet(year, month, day);

        super.onDismiss(dialog);
    }

    public interface OnDateSetListener {
        void onDateSet(int year, int month, int day);
    }
}
