/*
 * Holds typed references to the views of the custom_fragment_dynamic_line_v2 layout, found once by
 * id when the binding is built. The static inflate methods inflate the layout and hand its root to
 * the private constructor. The one-argument form inflates with no parent. getRoot returns the root
 * as a ConstraintLayout.
 */
package com.vellarex.ibd.smart.model.custom.bus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.vellarex.ibd.smart.model.custom.bus.R;

/** The views of the custom_fragment_dynamic_line_v2 layout that the code uses. */
public final class CustomFragmentDynamicLineV2Binding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final TextView tvAreaName;
    public final TextView tvTitle;
    public final TextView edUpBusStation;
    public final TextView edDownBusStation;
    public final FrameLayout container;
    public final ImageView tvOrientation;
    public final Button btnOperatingArea;

    /**
     * A field stays null when the layout lacks its id; a root of any type other than
     * ConstraintLayout makes the cast throw.
     */
    private CustomFragmentDynamicLineV2Binding(View root) {
        rootView = (ConstraintLayout) root;
        tvAreaName = root.findViewById(R.id.tv_area_name);
        tvTitle = root.findViewById(R.id.tv_title);
        edUpBusStation = root.findViewById(R.id.ed_up_bus_station);
        edDownBusStation = root.findViewById(R.id.ed_down_bus_station);
        container = root.findViewById(R.id.container);
        tvOrientation = root.findViewById(R.id.tv_orientation);
        btnOperatingArea = root.findViewById(R.id.btn_operating_area);
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static CustomFragmentDynamicLineV2Binding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static CustomFragmentDynamicLineV2Binding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating unattached and then calling addView keeps the parent's layout params while
        // leaving the attach to the flag; attachToParent true with a null parent throws.
        View root = inflater.inflate(R.layout.custom_fragment_dynamic_line_v2, parent, false);
        if (attachToParent) parent.addView(root);
        return new CustomFragmentDynamicLineV2Binding(root);
    }
}
