/*
 * A horizontal number picker: a minus button, the number, and a plus button. Each click moves the
 * number by one, and every change goes through setCurrent so the label stays in step. No lower or
 * upper limit is kept.
 */
package com.mivatec.sounddetector.pickernumber;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Whole-number picker: the number between a minus and a plus button that step it by one; negative
 * values are allowed.
 */
public class PickerNumber extends LinearLayout implements View.OnClickListener {
    private final Button minus;
    private final TextView number;
    private final Button plus;
    private int current;

    public PickerNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // The children are added in the order minus, number, plus. Child index 2 is therefore the
        // plus button, and the tests click it by that index.
        minus = new Button(context);
        minus.setText("-");
        minus.setOnClickListener(this);
        addView(minus);
        number = new TextView(context);
        number.setPadding(24, 0, 24, 0);
        number.setTextSize(24);
        addView(number);
        plus = new Button(context);
        plus.setText("+");
        plus.setOnClickListener(this);
        addView(plus);
        // Sets the label to "0" at once, so the middle view is never blank.
        setCurrent(0);
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
        number.setText(String.valueOf(current));
    }

    @Override
    public void onClick(View v) {
        // Only minus and plus register this listener, so a click on anything other than plus
        // counts down.
        setCurrent(v == plus ? current + 1 : current - 1);
    }
}
