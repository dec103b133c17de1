// Replacement for the achartengine charting library (not served by the registries here): keeps
// the axis ranges and colour and the series renderers; the settings for labels, grid, legend, margins,
// background, zoom and pan are accepted and ignored, as the chart draws only the lines.
package org.achartengine.renderer;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the axis ranges, the axes colour and the per-series renderers that GraphicalView reads
 * when it draws.
 */
public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<>();
    /**
     * Bounds start at 0 here, whereas the library derives an unset bound from the data; set all
     * four before drawing, since GraphicalView divides by each span.
     */
    private double xAxisMin;
    private double xAxisMax;
    private double yAxisMin;
    private double yAxisMax;
    private int axesColor;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return seriesRenderers.get(index);
    }

    public double getXAxisMin() {
        return xAxisMin;
    }

    public void setXAxisMin(double min) {
        xAxisMin = min;
    }

    public double getXAxisMax() {
        return xAxisMax;
    }

    public void setXAxisMax(double max) {
        xAxisMax = max;
    }

    public double getYAxisMin() {
        return yAxisMin;
    }

    public void setYAxisMin(double min) {
        yAxisMin = min;
    }

    public double getYAxisMax() {
        return yAxisMax;
    }

    public void setYAxisMax(double max) {
        yAxisMax = max;
    }

    public int getAxesColor() {
        return axesColor;
    }

    public void setAxesColor(int color) {
        axesColor = color;
    }

    public void setMargins(int[] margins) {
    }

    public void setApplyBackgroundColor(boolean apply) {
    }

    public void setMarginsColor(int color) {
    }

    public void setBackgroundColor(int color) {
    }

    public void setShowGrid(boolean showGrid) {
    }

    public void setShowLegend(boolean showLegend) {
    }

    public void setXLabels(int xLabels) {
    }

    public void setYLabels(int yLabels) {
    }

    public void setYLabelsColor(int scale, int color) {
    }

    public void setYLabelsAlign(Paint.Align align) {
    }

    public void setShowLabels(boolean showLabels) {
    }

    public void setZoomEnabled(boolean x, boolean y) {
    }

    public void setPanEnabled(boolean x, boolean y) {
    }

    public void setLabelsTextSize(float textSize) {
    }

    public void setGridColor(int color) {
    }

    public void setTextTypeface(Typeface typeface) {
    }

    public void setYLabelsPadding(float padding) {
    }
}
