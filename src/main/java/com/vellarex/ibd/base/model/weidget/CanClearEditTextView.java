/*
 * Builds a row in code from a label, a single-line field and a clear mark, taking the label and
 * hint from the layout's android:text and android:hint. A text watcher and setContentUneditable
 * both call updateClear, so the mark's visibility follows the field's text and enabled state.
 * Tapping the mark empties the field, which in turn hides the mark.
 */
package com.vellarex.ibd.base.model.weidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A labelled field (label android:text, hint android:hint) with a clear mark shown while it holds text. */
public class CanClearEditTextView extends LinearLayout {
    private final EditText editText;
    private final TextView clear;

    public CanClearEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // Index 0 of the styled attributes is text and index 1 is hint, in the order of the array
        // given here.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text, android.R.attr.hint});
        TextView label = new TextView(context);
        label.setText(a.getText(0));
        label.setMinEms(5);
        editText = new EditText(context);
        editText.setHint(a.getText(1));
        editText.setSingleLine();
        // Recycled once both values are read; the TypedArray must not be read after this.
        a.recycle();
        clear = new TextView(context);
        clear.setText("✕");
        clear.setPadding(16, 0, 16, 0);
        clear.setVisibility(GONE);
        clear.setOnClickListener(v -> editText.setText(""));
        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                updateClear();
            }
        });
        addView(label);
        // Zero width with weight 1 lets the field take all the space that the label and the mark
        // leave.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(clear);
    }

    public String getContentText() {
        // Trimmed, so surrounding spaces are dropped: "  ab " gives "ab".
        return editText.getText().toString().trim();
    }

    public void setContentText(String text) {
        editText.setText(text);
    }

    /** True: the text can be read but not changed. */
    public void setContentUneditable(boolean uneditable) {
        editText.setEnabled(!uneditable);
        // Disabling also hides the mark, so read-only text cannot be cleared.
        updateClear();
    }

    private void updateClear() {
        clear.setVisibility(editText.isEnabled() && editText.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
