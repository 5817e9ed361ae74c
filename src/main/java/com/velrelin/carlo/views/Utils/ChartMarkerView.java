package com.velrelin.carlo.views.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.model.DailySummary;

/**
 * Chart marker that shows a pie value, or a date with the total and transaction count for a day.
 */
@SuppressLint("ViewConstructor")
public class ChartMarkerView extends k6.h_2 {

    private final Context context;
    private SimpleDateFormat dateFormat;
    private long convertFactor;

    private final TextView valueText;


    public ChartMarkerView(Context context) {
        super(context, R.layout.marker_view);
        this.context = context;

        valueText = findViewById(R.id.textView);
    }

    @Override
    public void b(l6.j_2 e, n6.c_2 highlight) {
        // Pie entries show their value with 0 decimals.
        if(e instanceof l6.g_2){
            valueText.setText(t6.h_2.h(((l6.g_2) e).j(),0,true));
        } else {
            // Without a date format the text is left unchanged.
            if(dateFormat != null) {
                // The x value times convertFactor gives epoch milliseconds; for example, day 19000
                // times 86400000.
                String date = dateFormat.format(new Date((long) e.h() * convertFactor));
                // A count of exactly 1 uses the singular string.
                String transactionCount = context.getString( ( ((DailySummary) e.a()).getCount() == 1) ? R.string.transaction_parameter : R.string.transactions_parameter, ((DailySummary) e.a()).getCount());

                valueText.setText(
                        date + "\n" +
                                context.getString(R.string.currency_parameter, ((BaseActivity) context).formatAmount(((DailySummary) e.a()).getTotal())) +
                                "\n" +
                                transactionCount );
            }
        }
        super.b(e, highlight);
    }

    @Override
    public t6.d_2 getOffset() {
        // Centres the marker horizontally and places it above the point.
        return new t6.d_2(-(getWidth() / 2), -getHeight());
    }

    public void setConvertFactor(long convertFactor) {
        this.convertFactor = convertFactor;
    }

    public void setDateFormat(SimpleDateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }
}
