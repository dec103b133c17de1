// Replacement for the achartengine charting library (not served by the registries here): the
// colour and width of one series' line; the legend setting is accepted and ignored.
package org.achartengine.renderer;

public class XYSeriesRenderer {
    private int color;
    private float lineWidth = 1;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setShowLegendItem(boolean showLegendItem) {
    }
}
