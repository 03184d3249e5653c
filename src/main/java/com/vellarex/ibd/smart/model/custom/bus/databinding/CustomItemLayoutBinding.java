/*
 * Wraps the custom_item_layout layout, whose root is itself a TextView, and exposes that root plus
 * the view with id text_view. The inflate methods create the view and build the binding around it.
 */
package com.vellarex.ibd.smart.model.custom.bus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;

import com.vellarex.ibd.smart.model.custom.bus.R;

/** The views of the custom_item_layout layout that the code uses. */
public final class CustomItemLayoutBinding implements ViewBinding {
    private final TextView rootView;
    public final TextView textView;

    private CustomItemLayoutBinding(View root) {
        rootView = (TextView) root;
        // findViewById first checks the view it is called on, so when the root carries the
        // text_view id, textView and rootView are the same object.
        textView = root.findViewById(R.id.text_view);
    }

    @Override
    public TextView getRoot() {
        return rootView;
    }

    public static CustomItemLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static CustomItemLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.custom_item_layout, parent, false);
        if (attachToParent) parent.addView(root);
        return new CustomItemLayoutBinding(root);
    }
}
