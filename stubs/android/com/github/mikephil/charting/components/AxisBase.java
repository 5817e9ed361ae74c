// Stand-in for MPAndroidChart, which no registry here serves.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private boolean customMin, customMax, drawGridLines = true, granularityEnabled, forceLabels;
    private float min, max, granularity = 1f;
    private int labelCount = 6;
    private ValueFormatter formatter = new ValueFormatter() { };

    public void setAxisMinimum(float min) { customMin = true; this.min = min; }
    public void setAxisMaximum(float max) { customMax = true; this.max = max; }
    public void resetAxisMinimum() { customMin = false; }
    public void resetAxisMaximum() { customMax = false; }
    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }
    public boolean isDrawGridLinesEnabled() { return drawGridLines; }
    public void setGranularity(float granularity) { this.granularity = granularity; granularityEnabled = true; }
    public float getGranularity() { return granularity; }
    public void setGranularityEnabled(boolean enabled) { granularityEnabled = enabled; }
    public boolean isGranularityEnabled() { return granularityEnabled; }
    public void setLabelCount(int count, boolean force) { labelCount = Math.max(2, Math.min(25, count)); forceLabels = force; }
    public int getLabelCount() { return labelCount; }
    public boolean isForceLabelsEnabled() { return forceLabels; }
    public void setValueFormatter(ValueFormatter f) { if (f != null) formatter = f; }
    public ValueFormatter getValueFormatter() { return formatter; }

    /** Sets the axis range from the data, unless a minimum or maximum was set by hand. */
    public void calculate(float dataMin, float dataMax) {
        if (!customMin) min = dataMin;
        if (!customMax) max = dataMax;
        // When both ends are equal, only the maximum is raised by 1 here; the library also lowers
        // the minimum by 1, and its y axes add 10% space above and below the data.
        if (max <= min) max = min + 1f;
    }
    public float getAxisMinimum() { return min; }
    public float getAxisMaximum() { return max; }
}
