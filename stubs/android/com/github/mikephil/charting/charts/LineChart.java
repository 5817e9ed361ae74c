// Stand-in for MPAndroidChart, which no registry here serves.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.*;
import com.github.mikephil.charting.data.*;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.renderer.LineChartRenderer;

/** Draws the data sets as lines against the left axis, with axis labels, grid and a marker at the touched entry; the description and legend are not drawn. */
public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final LineChartRenderer renderer = new LineChartRenderer();
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG), grid = new Paint();
    private final RectF content = new RectF();
    private LineData data;
    private MarkerView marker;
    private Entry highlighted;
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.rgb(247, 189, 51);
    private boolean touchEnabled = true;
    private float minX, maxX, minY, maxY;

    public LineChart(Context context) { this(context, null); }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        text.setTextSize(10 * getResources().getDisplayMetrics().density);
        grid.setColor(Color.LTGRAY);
    }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    public LineChartRenderer getRenderer() { return renderer; }
    public MarkerView getMarker() { return marker; }
    public void setMarker(MarkerView marker) { this.marker = marker; }
    public LineData getData() { return data; }
    public void setNoDataText(String text) { noDataText = text; }
    public void setNoDataTextColor(int color) { noDataTextColor = color; }
    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }
    // The stand-in always shows the whole data unzoomed, so these switches change nothing.
    public void setDragEnabled(boolean enabled) { }
    public void setScaleEnabled(boolean enabled) { }
    public void setPinchZoom(boolean enabled) { }

    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
        notifyDataSetChanged();
    }

    public void clear() {
        data = null;
        highlighted = null;
        invalidate();
    }

    /** Recomputes the data bounds the axes are fitted to. */
    public void notifyDataSetChanged() {
        if (data == null || data.getEntryCount() == 0) return;
        minX = minY = Float.MAX_VALUE;
        maxX = maxY = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets())
            for (Entry e : set.getEntries()) {
                minX = Math.min(minX, e.getX()); maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY()); maxY = Math.max(maxY, e.getY());
            }
        invalidate();
    }

    private float px(float x) {
        return content.left + (x - xAxis.getAxisMinimum()) / (xAxis.getAxisMaximum() - xAxis.getAxisMinimum()) * content.width();
    }

    private float py(float y) {
        return content.bottom - (y - axisLeft.getAxisMinimum()) / (axisLeft.getAxisMaximum() - axisLeft.getAxisMinimum()) * content.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getEntryCount() == 0) {
            if (noDataText != null) {
                text.setColor(noDataTextColor);
                text.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, text);
            }
            return;
        }
        float ts = text.getTextSize();
        content.set(ts * (axisLeft.isEnabled() ? 4 : 1), ts * 2, getWidth() - ts * (axisRight.isEnabled() ? 4 : 1),
                getHeight() - ts * 2);
        xAxis.calculate(minX, maxX);
        axisLeft.calculate(minY, maxY);
        axisRight.calculate(minY, maxY);
        drawAxis(canvas, xAxis, 0);
        drawAxis(canvas, axisLeft, 1);
        drawAxis(canvas, axisRight, 2);

        Paint line = renderer.getPaintRender();
        line.setStyle(Paint.Style.STROKE);
        for (LineDataSet set : data.getDataSets()) {
            if (set.getEntries().isEmpty()) continue;
            Path path = new Path();
            float lx = 0, ly = 0;
            for (int i = 0; i < set.getEntries().size(); i++) {
                Entry e = set.getEntries().get(i);
                float x = px(e.getX()), y = py(e.getY());
                if (i == 0) path.moveTo(x, y);
                else if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) path.cubicTo((lx + x) / 2, ly, (lx + x) / 2, y, x, y);
                else path.lineTo(x, y);
                lx = x;
                ly = y;
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(path);
                fill.lineTo(lx, content.bottom);
                fill.lineTo(px(set.getEntries().get(0).getX()), content.bottom);
                fill.close();
                int save = canvas.save();
                canvas.clipPath(fill);
                if (set.getFillDrawable() != null) {
                    set.getFillDrawable().setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
                    set.getFillDrawable().draw(canvas);
                } else canvas.drawColor(set.getColor() & 0x55ffffff);
                canvas.restoreToCount(save);
            }
            if (line.getShader() == null) line.setColor(set.getColor());
            line.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
            canvas.drawPath(path, line);
            text.setColor(set.getColor());
            text.setTextAlign(Paint.Align.CENTER);
            for (Entry e : set.getEntries()) {
                // Circles here have a radius of a third of the text size and no hole, while the
                // library draws 8dp circles with a hole by default.
                if (set.isDrawCirclesEnabled()) canvas.drawCircle(px(e.getX()), py(e.getY()), ts / 3, text);
                if (set.isDrawValuesEnabled()) canvas.drawText(String.valueOf(e.getY()), px(e.getX()), py(e.getY()) - ts / 2, text);
            }
        }
        // Only the marker is drawn for the highlighted entry; the library also draws its highlight
        // indicator lines through the entry by default.
        if (highlighted != null && marker != null) {
            // The data set index is always 0 here, whereas the library's highlight carries the
            // index of the data set that holds the entry.
            marker.refreshContent(highlighted, new Highlight(highlighted.getX(), highlighted.getY(), 0));
            marker.draw(canvas, px(highlighted.getX()), py(highlighted.getY()));
        }
    }

    /** Labels one axis (side 0 = x, 1 = left, 2 = right) at evenly spaced values, no closer than its granularity. */
    private void drawAxis(Canvas canvas, AxisBase axis, int side) {
        if (!axis.isEnabled()) return;
        float lo = axis.getAxisMinimum(), hi = axis.getAxisMaximum(), ts = text.getTextSize();
        float step = (hi - lo) / (axis.getLabelCount() - 1);
        if (axis.isGranularityEnabled() && step < axis.getGranularity()) step = axis.getGranularity();
        float first = axis.isForceLabelsEnabled() ? lo : (float) Math.ceil(lo / step) * step;
        text.setColor(axis.getTextColor());
        text.setTextAlign(side == 0 ? Paint.Align.CENTER : side == 1 ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (int i = 0; i <= axis.getLabelCount() && first + i * step <= hi + step / 1000; i++) {
            float v = first + i * step;
            String label = axis.getValueFormatter().getFormattedValue(v);
            if (side == 0) {
                float x = px(v);
                if (axis.isDrawGridLinesEnabled()) canvas.drawLine(x, content.top, x, content.bottom, grid);
                boolean top = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
                canvas.drawText(label, x, top ? content.top - ts / 2 : content.bottom + ts * 1.5f, text);
            } else {
                float y = content.bottom - (v - lo) / (hi - lo) * content.height();
                if (axis.isDrawGridLinesEnabled()) canvas.drawLine(content.left, y, content.right, y, grid);
                canvas.drawText(label, side == 1 ? content.left - ts / 3 : content.right + ts / 3, y + ts / 3, text);
            }
        }
    }

    /** A touch highlights the entry nearest to it in x, and the marker is drawn there. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null || data.getEntryCount() == 0) return super.onTouchEvent(event);
        Entry nearest = null;
        for (LineDataSet set : data.getDataSets())
            for (Entry e : set.getEntries())
                if (nearest == null || Math.abs(px(e.getX()) - event.getX()) < Math.abs(px(nearest.getX()) - event.getX()))
                    nearest = e;
        highlighted = nearest;
        invalidate();
        return true;
    }
}
