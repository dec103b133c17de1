/*
 * Shrinks the text until it fits the view's width, trying sizes from the one the view had when it
 * was built. It runs again after every text change and every size change. The width used is the
 * view width minus the compound padding on both sides.
 */
package com.mivatec.sounddetector.helper;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose text shrinks from the size set in the layout until it fits the view's width.
 */
public class AutoResizeCustomTextView extends TextView {
    private final float maxTextSize;

    public AutoResizeCustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText(w);
    }

    private void fitText(int width) {
        int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // Before the first layout the width is 0, so nothing is measured. The text then keeps its
        // current size until onSizeChanged gives a real width.
        if (available <= 0) {
            return;
        }
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        // The size goes down one pixel per pass. Text that overflows at 40 px and fits at 37 px
        // takes three passes. The floor of 1 px ends the loop even when nothing fits. The
        // measuring happens on a copy of the paint, so the view changes only once, at the end.
        while (size > 1 && paint.measureText(getText().toString()) > available) {
            paint.setTextSize(--size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
