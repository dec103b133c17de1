/*
 * Draws a vertical level bar over the image, filled from the bottom in up to three colored bands:
 * green, then yellow, then red. setPerc stores a fraction of the bar's height and requests a
 * redraw. onDraw scales that fraction to a fixed inner rectangle measured once from the view size.
 * The band split points are set in init, which every constructor calls.
 */
package com.mivatec.sounddetector.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SouMeterImageView extends ImageView {
    private Paint paintGreen;
    private Paint paintRed;
    private Paint paintYellow;
    /**
     * The three shares of the bar height sum to 1.0: green ends at 0.45, yellow at 0.67857143 and
     * red at 1.0.
     */
    private float percRed;
    private float percGreen;
    private float percYellow;
    private RectF rectGreen;
    private RectF rectRed;
    private RectF rectYellow;
    private float perc;
    private RectF bounds;
    /**
     * Only init clears this, so the sizes taken on the first positive-value draw are reused on
     * later draws.
     */
    private boolean boundsCalc;
    private boolean drawGreen, drawRed, drawYellow;

    public void init() {
        boundsCalc = false;
        paintGreen = new Paint();
        paintGreen.setAntiAlias(true);
        paintGreen.setColor(0xFF00FF00);
        paintGreen.setStyle(android.graphics.Paint.Style.FILL);
        paintYellow = new Paint();
        paintYellow.setAntiAlias(true);
        paintYellow.setColor(0xFFFFFF00);
        paintYellow.setStyle(android.graphics.Paint.Style.FILL);
        paintRed = new Paint();
        paintRed.setAntiAlias(true);
        paintRed.setColor(0xFFFF0000);
        paintRed.setStyle(android.graphics.Paint.Style.FILL);
        percGreen = 0.45f;
        percYellow = 0.22857143f;
        percRed = 0.32142857f;
        rectGreen = new RectF();
        rectRed = new RectF();
        rectYellow = new RectF();
        bounds = new RectF();
    }

    public SouMeterImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SouMeterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SouMeterImageView(Context context) {
        super(context);
        init();
    }

    public float getPerc() {
        return perc;
    }

    /**
     * 0 or less draws no bands; invalidate schedules onDraw.
     */
    public void setPerc(float perc) {
        this.perc = perc;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bounds are only measured once a positive value arrives, so the view has real dimensions
        // by then.
        if (perc > 0) {
            if (!boundsCalc) {
                paintGreen.setStrokeWidth(getWidth() * 26f / 85f);
                paintYellow.setStrokeWidth(getWidth() * 26f / 85f);
                paintRed.setStrokeWidth(getWidth() * 26f / 85f);
                // Inner rectangle in the image's 85-by-411 proportions. On a 170x822 view it spans
                // left 58, top 26, right 110, bottom 808.
                bounds.set(getWidth() * 29f / 85f,
                        getHeight() * 13f / 411f,
                        getWidth() * 55f / 85f,
                        getHeight() * 404f / 411f);
                boundsCalc = true;
            }

            // Reset each frame so a band from an earlier, higher value is not drawn again.
            drawGreen = false;
            drawYellow = false;
            drawRed = false;
            // Low values fill green only, from the bottom up to perc of the height.
            if (perc <= percGreen) {
                rectGreen.set(bounds.left,
                        (bounds.bottom - perc * bounds.height()),
                        bounds.right,
                        bounds.bottom);
                drawGreen = true;
            } else if (perc <= percGreen + percYellow) {
                rectGreen.set(bounds.left,
                        bounds.bottom - percGreen * bounds.height(),
                        bounds.right,
                        bounds.bottom);
                drawGreen = true;
                rectYellow.set(bounds.left,
                        rectGreen.top - (perc - percGreen) * bounds.height(),
                        bounds.right,
                        rectGreen.top);
                drawYellow = true;
            } else {
                rectGreen.set(bounds.left,
                        bounds.bottom - percGreen * bounds.height(),
                        bounds.right,
                        bounds.bottom);
                drawGreen = true;
                rectYellow.set(bounds.left,
                        rectGreen.top - percYellow * bounds.height(),
                        bounds.right,
                        rectGreen.top);
                drawYellow = true;
                rectRed.set(bounds.left,
                        rectYellow.top - (perc - percGreen - percYellow) * bounds.height(),
                        bounds.right,
                        rectYellow.top);
                drawRed = true;
            }
            if (drawGreen) canvas.drawRect(rectGreen, paintGreen);
            if (drawYellow) canvas.drawRect(rectYellow, paintYellow);
            if (drawRed) canvas.drawRect(rectRed, paintRed);
        }
    }
}
