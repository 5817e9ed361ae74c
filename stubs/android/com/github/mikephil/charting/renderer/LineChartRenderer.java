// Stand-in for MPAndroidChart, which no registry here serves.
package com.github.mikephil.charting.renderer;

import android.graphics.Paint;

public class LineChartRenderer {
    private final Paint renderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Paint getPaintRender() { return renderPaint; }
}
