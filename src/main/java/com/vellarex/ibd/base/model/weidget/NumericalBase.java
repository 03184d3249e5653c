/*
 * Builds a row in code: a minus button, a numeric field 56dp wide starting at 1, and a plus
 * button. Each button reads the current value, adds its step and writes the sum back through
 * setNumber, which clamps it into 0..max. Typed text is not clamped.
 */
package com.vellarex.ibd.base.model.weidget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The count of NumericalView: "-" and "+" around a number, 0..max, 1 at first; Java so callers may read value or getValue(). */
public class NumericalBase extends LinearLayout {
    protected final EditText number;
    protected int max = 99;

    public NumericalBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        number = new EditText(context);
        number.setInputType(InputType.TYPE_CLASS_NUMBER);
        number.setGravity(Gravity.CENTER);
        number.setText("1");
        addView(button("-", -1));
        // 56 dp converted to pixels with the screen density, so a density of 2.0 gives 112 px.
        addView(number, new LayoutParams((int) (56 * getResources().getDisplayMetrics().density), LayoutParams.WRAP_CONTENT));
        addView(button("+", 1));
    }

    private TextView button(String text, int step) {
        TextView b = new TextView(getContext());
        b.setText(text);
        b.setTextSize(20);
        b.setPadding(24, 8, 24, 8);
        b.setOnClickListener(v -> setNumber(getValue() + step));
        return b;
    }

    protected void setNumber(int value) {
        // Clamps both ends: with max 99, 100 becomes 99 and -1 becomes 0.
        number.setText(String.valueOf(Math.max(0, Math.min(max, value))));
    }

    public int getValue() {
        try {
            // Empty or non-numeric text, or a number beyond int range, reads as 0, so "-" on an
            // empty field sets 0.
            return Integer.parseInt(number.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
