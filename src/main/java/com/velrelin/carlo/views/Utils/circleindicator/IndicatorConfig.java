/*
 * Package-private indicator settings with defaults: size, margin and spacing start at -1, the
 * enter animator and background are app resources, and the dots are centred.
 */
package com.velrelin.carlo.views.Utils.circleindicator;

import android.view.Gravity;

import com.velrelin.carlo.R;

public class IndicatorConfig {
    int count;
    int indicatorWidth = -1;
    int indicatorHeight = -1;
    int indicatorMargin = -1;
    int itemSpacing = -1;
    int animatorIn = R.animator.scale_with_alpha;
    int animatorOut = 0;
    int indicatorBackground = R.drawable.white_radius;
    int orientation = 0;
    int gravity = Gravity.CENTER;

    IndicatorConfig() {
    }
}
