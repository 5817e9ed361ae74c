/*
 * Shows the customer's purchase totals as a line chart for one period, picked from a list of
 * months. onCreate calls setupDates, which reads the period list and the selected position from
 * the intent, fills the list and loads the selected period; picking another period cancels the
 * pending request and loads again. Each load goes through PaymentRequests, then to renderChart on
 * success or to onChartError on failure. renderChart parses the JSON into DailySummary items and
 * turns each date into a whole number of hours for the x axis. It also sets axis formatters and
 * the marker's format so those hours turn back into dates.
 */
package com.velrelin.carlo.views.CarloUser;

import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseActivity;
import com.velrelin.carlo.views.Utils.ChartMarkerView;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.velrelin.carlo.views.CarloUser.SplashScreenActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.cache.ApiClient;
import app.cache.ErrorType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import api.customer.CommonRequest;
import api.customer.PaymentRequests;

import app.model.DailySummary;
import app.model.MonthlySummary;

import app.adapters.FilterAdapter2;

import analytics.AnalyticsEvents;

/**
* Shows the purchases history chart of the customer for the selected period.
*/
public class MyPurchasesGraphActivity
        extends BaseActivity implements FilterAdapter2.OnFilterSelectedListener {


    private LineChart chart;
    private ProgressBar progressBar;

    private void loadChart(String month, String year) {

        progressBar.setVisibility(View.VISIBLE);
        // Errors go to onChartError through the CommonRequest; a response goes to renderChart with
        // the same month and year, so renderChart can pick the date format.
        PaymentRequests.create(new CommonRequest(getContext(), this::onChartError)).getMyPurchaseGraph(month,
                year, (result, errorBody) -> renderChart(month, year, result, errorBody));
    }

    private void onChartError(ErrorType errorType, String errorBody) {
        progressBar.setVisibility(View.GONE);

        // After logout the splash screen starts in a cleared task, and the flow then still reaches
        // showError below.
        if (errorType == ErrorType.AuthenticationError){
            CarloPreferences.getInstance(getContext()).logout();

            // TODO: WRITE A COMMON FUNCTION
            Intent mStartActivity = new Intent(getApplicationContext(), SplashScreenActivity.class);
            mStartActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mStartActivity);
        }
        else if (findViewById(R.id.parent_panel) != null &&
                (errorType == ErrorType.NetworkError || errorType == ErrorType.TimeOutError )) {
            // Network and timeout errors show the body with its HTML removed as a network error,
            // but only when parent_panel exists; this branch returns without calling showError.
            showNetworkError(HtmlCompat.fromHtml(errorBody, 0).toString());
            return;
        }

        showError(errorBody);
    }
    private void renderChart(String month, String year, String result, String errorBody) {

        // Replaces every dash in the whole JSON text, so dash-separated dates match the slash
        // patterns below.
        result = result.replace("-", "/");

        progressBar.setVisibility(View.GONE);

        Gson gson = new GsonBuilder().create();

        DailySummary[] dailySummaries = gson.fromJson(result, DailySummary[].class);

        // An empty array clears the chart, which leaves its no-data text, and skips the axis
        // setup.
        if (dailySummaries.length==0) {
            chart.clear();
            return;
        }
        chart.getXAxis().resetAxisMinimum();
        chart.getXAxis().resetAxisMaximum();

        chart.getAxisLeft().resetAxisMaximum();
        chart.getAxisLeft().setAxisMinimum(0f);
        chart.getAxisRight().setEnabled(false);


        // Fewer than six points get one forced label each and no zoom, so 4 points give exactly 4
        // labels; six or more points get up to 6 labels and allow pinch and scale zoom.
        if (dailySummaries.length < 6) {
            chart.getXAxis().setLabelCount(dailySummaries.length, true);
            chart.setPinchZoom(false);
            chart.setScaleEnabled(false);

        } else {

            chart.getXAxis().setLabelCount(6, false);

            chart.setPinchZoom(true);
            chart.setScaleEnabled(true);
        }


        List<Entry> entries = new ArrayList<>();
        SimpleDateFormat dateFormat;
        int xAxisGranularity;
        // x values are counted in hours
        final long unitMillis = 3600000L;

        // month and year "0" use a monthly date format
        if (month.equals("0") && year.equals("0")) {
            // Labels are at least 744 hours apart in the monthly view; in the daily view they are
            // 24 hours apart, so no two labels fall on the same day.
            xAxisGranularity = 372 * 2;

            dateFormat = new SimpleDateFormat("MM/yyyy", Locale.ENGLISH);
        }
        else {
            xAxisGranularity = 24;

            dateFormat = new SimpleDateFormat("dd/MM", Locale.ENGLISH);
        }

        ((ChartMarkerView) chart.getMarker()).setDateFormat(dateFormat);
        ((ChartMarkerView) chart.getMarker()).setConvertFactor(unitMillis);

        for (DailySummary e : dailySummaries) {
            try {
                // Integer division truncates to whole hours: a date at 1,000,000,800,000 ms gives
                // x = 277,778. Whole numbers below 2^24 are exact as floats, and DateAxisFormatter
                // multiplies back by the same unitMillis.
                long y = dateFormat.parse(e.getDate()).getTime() / unitMillis;
                // The DailySummary is attached as the entry's data object.
                entries.add(new Entry(Float.parseFloat(y + ""), e.getTotal().floatValue(), e));
            } catch (ParseException parseException) {
                parseException.printStackTrace();
            }
        }

        LineDataSet dataSet = new LineDataSet(entries, "");
        dataSet.setDrawCircles(false);
        dataSet.setDrawValues(false);
        dataSet.setLineWidth(2f);

        dataSet.setDrawFilled(true);
        dataSet.setFillDrawable(MyPurchasesGraphActivity.this.getResources().getDrawable(R.drawable.gradient));

        dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        LineData lineData = new LineData(dataSet);
        // Old data is cleared before the new set is applied, and notifyDataSetChanged then
        // recomputes the chart from it.
        chart.clear();
        chart.invalidate();
        chart.setData(lineData);
        chart.notifyDataSetChanged();

        AxisBase xAxis = chart.getXAxis();
        xAxis.setGranularity(xAxisGranularity);
        xAxis.setGranularityEnabled(true);
        // Uses the same format and unit as the marker, so axis labels and marker text show
        // matching dates.
        xAxis.setValueFormatter(new DateAxisFormatter(MyPurchasesGraphActivity.this, dateFormat, unitMillis));

        AxisBase yAxis = chart.getAxisLeft();
        // The y axis steps in whole units, labelled by IntegerAxisFormatter.
        yAxis.setGranularity(1f);
        yAxis.setGranularityEnabled(true);
        yAxis.setValueFormatter(new IntegerAxisFormatter(MyPurchasesGraphActivity.this));

        applyGradient();
    }

    private void applyGradient() {


        // Start and end both use colorPrimary, so the horizontal gradient is one flat colour
        // across the chart width, and CLAMP repeats the edge colour beyond it.
        final int[] startColor = {getResources().getColor(R.color.colorPrimary)};
        final int[] endColor = {getResources().getColor(R.color.colorPrimary)};

        Paint paint = chart.getRenderer().getPaintRender();
        int width = chart.getWidth();
        LinearGradient linGrad = new LinearGradient(0, 0, width, 0,
                startColor[0],
                endColor[0],
                Shader.TileMode.CLAMP);
        paint.setShader(linGrad);

        chart.invalidate();
    }

    private RecyclerView datesRecyclerView;


    protected void setupDates() {

        // Both extras are required: "dates" as an ArrayList of MonthlySummary, and "selected_pos"
        // as an index into that list.
        ArrayList<MonthlySummary> values = (ArrayList<MonthlySummary>)getIntent().getExtras().get("dates");

        final int index = getIntent().getExtras().getInt("selected_pos");
        FilterAdapter2 datesAdapter = new FilterAdapter2(values, index, true);
        // The adapter is emptied and refilled with the same list it was built with.
        datesAdapter.clearItems();
        datesAdapter.addItems(values);

        datesRecyclerView.setAdapter(datesAdapter);
        datesAdapter.setOnFilterSelectedListener(MyPurchasesGraphActivity.this::onFilterSelected);

        // Posted so the scroll runs after layout; it targets the item after the selected one, or
        // the selected one when it is last: with 12 items, index 3 scrolls to 4 and index 11 stays
        // at 11.
        datesRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                datesRecyclerView.smoothScrollToPosition(index == values.size() -1 ? index : index + 1);
            }
        });

        // Loads the selected period right away, without waiting for a click.
        loadChart(values.get(index).getMonth(),
                values.get(index).getYear());
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void bindViews() {

        chart = findViewById(R.id.chart);
        progressBar =  findViewById(R.id.progress_chart);
        datesRecyclerView = findViewById(R.id.dates_recyclerView);

        // Sets chart defaults once; renderChart redoes the settings that depend on the data on
        // each load.
        chart.getDescription().setText("");

        chart.getLegend().setEnabled(false);
        chart.setNoDataText(getString(R.string.chart_empty));
        chart.setNoDataTextColor(ContextCompat.getColor(getContext(),R.color.orange));
        chart.getAxisRight().setEnabled(false);

        chart.getAxisLeft().setDrawGridLines(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(getResources().getColor(R.color.general_text));

        chart.getAxisLeft().setTextColor(getResources().getColor(R.color.general_text));

        //set the horizontal scrolling enabled
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        // renderChart casts chart.getMarker() to ChartMarkerView, so the marker must stay of this
        // type.
        ChartMarkerView chartMarkerView = new ChartMarkerView(this);
        chartMarkerView.setChartView(chart);
        chart.setMarker(chartMarkerView);
    }

    @Override
    public void onFilterSelected(MonthlySummary monthlySummary) {
        // Pending ApiClient requests tagged "get_graph" are cancelled and the chart is cleared
        // before the new period loads.
        ApiClient.getInstance(getContext()).cancelAll("get_graph");
        chart.clear();
        loadChart(monthlySummary.getMonth(), monthlySummary.getYear());
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate; setupDates needs datesRecyclerView, which
        // bindViews sets.
        setContentView(R.layout.activity_my_purchases_graph);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.transactions_history));

        setupDates();

        new AnalyticsEvents(this).logScreenView("MyPurchasesGraphActivity");
    }
} // end of MyPurchasesGraphActivity
