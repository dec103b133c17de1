// Replacement for the achartengine charting library (not served by the registries here): draws
// the axes and each series as a line within the renderer's axis ranges.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Draws the axes along the left and bottom edges, then each series as a path scaled from the
 * renderer's axis ranges onto the whole view, pairing series s with renderer s; it draws no
 * margins, labels, grid or legend, unlike the library's chart.
 */
public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        paint.setStyle(Paint.Style.STROKE);
    }

    public void repaint() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        double xSpan = renderer.getXAxisMax() - renderer.getXAxisMin();
        double ySpan = renderer.getYAxisMax() - renderer.getYAxisMin();
        paint.setColor(renderer.getAxesColor());
        paint.setStrokeWidth(1);
        canvas.drawLine(0, 0, 0, getHeight() - 1, paint);
        canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, paint);
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            TimeSeries series = dataset.getSeriesAt(s);
            XYSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(s);
            paint.setColor(seriesRenderer.getColor());
            paint.setStrokeWidth(seriesRenderer.getLineWidth());
            Path path = new Path();
            for (int i = 0; i < series.getItemCount(); i++) {
                float x = (float) ((series.getX(i) - renderer.getXAxisMin()) / xSpan * getWidth());
                float y = (float) ((renderer.getYAxisMax() - series.getY(i)) / ySpan * getHeight());
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, paint);
        }
    }
}
