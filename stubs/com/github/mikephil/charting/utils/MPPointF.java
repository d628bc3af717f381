// Stand-in for the chart library's MPPointF (the library is served by no registry here): a plain x/y pair.
package com.github.mikephil.charting.utils;

public class MPPointF {
    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
