// Stand-in for MPAndroidChart, which no registry here serves.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
