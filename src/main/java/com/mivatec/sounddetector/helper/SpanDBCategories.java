/*
 * Wraps the legend text and colors the line for the current loudness red, turning the previously
 * marked line black. reset computes where each category line starts and ends from
 * AppPreferences.categ, so the source text must be those lines in order.
 */
package com.mivatec.sounddetector.helper;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.mivatec.sounddetector.R;

public class SpanDBCategories extends SpannableString {
    int[] lengths;
    ForegroundColorSpan redColorSpan, blackColorSpan;
    int lastMarked;

    public SpanDBCategories(CharSequence source, Context context) {
        super(source);
        blackColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.black));
        redColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.red));
        reset();
    }

    public void reset() {
        // lengths[i] is the end offset of line i, and lengths[0] is 0.
        lengths = new int[AppPreferences.categ.length + 1];
        int crntLength = 0;
        int iter = 0;
        lengths[iter++] = crntLength;
        for (String s : AppPreferences.categ) {
            crntLength += s.length();
            lengths[iter++] = crntLength;
        }
        lastMarked = -1;
    }

    public void markBydB(float db) {
        // Line numbers count from the top. For 55 dB, 5 becomes 14 - 5 + 1 = 10, the 50 dB line.
        // Anything below 10 dB clamps to the last line.
        int crnId = ((int) db) / 10;
        if (crnId < 1)
            crnId = 1;
        crnId = AppPreferences.categ.length - crnId + 1;
        if (crnId != lastMarked) {
            if (lastMarked != -1)
                setSpan(blackColorSpan,lengths[lastMarked-1], lengths[lastMarked], 0);
            setSpan(redColorSpan, lengths[crnId-1], lengths[crnId], 0);
            lastMarked = crnId;
        }
    }
}
