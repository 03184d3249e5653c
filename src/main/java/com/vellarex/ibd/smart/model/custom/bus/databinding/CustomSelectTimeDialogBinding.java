/*
 * Holds typed references to the cancel button, OK button and NumberPicker of the
 * custom_select_time_dialog layout under a LinearLayout root. The static inflate methods create
 * the layout and the binding together, optionally attaching it to a parent.
 */
package com.vellarex.ibd.smart.model.custom.bus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import androidx.viewbinding.ViewBinding;

import com.vellarex.ibd.smart.model.custom.bus.R;

/** The views of the custom_select_time_dialog layout that the code uses. */
public final class CustomSelectTimeDialogBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final Button btnCancel;
    public final Button btnOk;
    public final NumberPicker numberPicker;

    /**
     * The cast throws if the root is not a LinearLayout, and each field is null when its id is
     * absent.
     */
    private CustomSelectTimeDialogBinding(View root) {
        rootView = (LinearLayout) root;
        btnCancel = root.findViewById(R.id.btn_cancel);
        btnOk = root.findViewById(R.id.btn_ok);
        numberPicker = root.findViewById(R.id.number_picker);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static CustomSelectTimeDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * A non-null parent only shapes the layout params during inflation; the view is added to the
     * parent only when attachToParent is true.
     */
    public static CustomSelectTimeDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.custom_select_time_dialog, parent, false);
        if (attachToParent) parent.addView(root);
        return new CustomSelectTimeDialogBinding(root);
    }
}
