/*
 * Chart marker popup that shows the value under a highlighted point. Candle entries show their
 * high value. Other entries show a date, a currency amount and a transaction count from the
 * DailySummary attached to the entry; this needs setDateFormat, and setConvertFactor to scale x
 * into milliseconds.
 */
package com.velrelin.carlo.views.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.model.DailySummary;

@SuppressLint("ViewConstructor")
public class ChartMarkerView extends MarkerView {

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
    public void refreshContent(Entry e, Highlight highlight) {
        // The high value is printed with no decimals and with grouped thousands.
        if(e instanceof CandleEntry){
            valueText.setText(Utils.formatNumber(((CandleEntry) e).getHigh(),0,true));
        } else {
            // Without a date format the text is left as it was. x is truncated to a long before
            // scaling, e.g. x 2.7 with factor 1000 gives 2000 ms. Entry data must be a
            // DailySummary and the context a BaseActivity, or the casts fail. A count of exactly 1
            // picks the singular string.
            if(dateFormat != null) {
                String date = dateFormat.format(new Date((long) e.getX() * convertFactor));
                String transactionCount = context.getString( ( ((DailySummary) e.getData()).getCount() == 1) ? R.string.transaction_parameter : R.string.transactions_parameter, ((DailySummary) e.getData()).getCount());

                valueText.setText(
                        date + "\n" +
                                context.getString(R.string.currency_parameter, ((BaseActivity) context).formatAmount(((DailySummary) e.getData()).getTotal())) +
                                "\n" +
                                transactionCount );
            }
        }
        // Called after the text is set, so the library measures the marker with its new content.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Centers the marker over the point with its bottom edge on it; the halving is integer
        // division, e.g. width 101 gives -50.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }

    public void setConvertFactor(long convertFactor) {
        this.convertFactor = convertFactor;
    }

    public void setDateFormat(SimpleDateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }
}
