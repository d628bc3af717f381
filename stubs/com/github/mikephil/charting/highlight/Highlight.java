// Stand-in for the chart library's Highlight (the library is served by no registry here): the entry a tap selected.
package com.github.mikephil.charting.highlight;

public class Highlight {
    public final float x;
    public final float y;

    public Highlight(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
