/*
 * A view binding for custom_dialog_items. inflate builds the layout, attaches it to the parent on
 * request, and the constructor casts the root to LinearLayout and looks up recycler_view.
 */
package com.vellarex.ibd.smart.model.custom.bus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.vellarex.ibd.smart.model.custom.bus.R;

/** The views of the custom_dialog_items layout that the code uses. */
public final class CustomDialogItemsBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final RecyclerView recyclerView;

    private CustomDialogItemsBinding(View root) {
        rootView = (LinearLayout) root;
        recyclerView = root.findViewById(R.id.recycler_view);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static CustomDialogItemsBinding inflate(LayoutInflater inflater) {
        // With no parent, the root is inflated without layout params from a parent.
        return inflate(inflater, null, false);
    }

    public static CustomDialogItemsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates with attach set to false, then adds the view by hand. With attach set to true,
        // inflate would return the parent instead of the layout's own root.
        View root = inflater.inflate(R.layout.custom_dialog_items, parent, false);
        // When attachToParent is true, parent must not be null.
        if (attachToParent) parent.addView(root);
        return new CustomDialogItemsBinding(root);
    }
}
