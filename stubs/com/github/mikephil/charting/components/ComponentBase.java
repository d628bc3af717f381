// Stand-in for the chart library's ComponentBase (the library is served by no registry here): a part of the chart
// that can be switched off; the description and the legend are no more than that here.
package com.github.mikephil.charting.components;

public class ComponentBase {
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
