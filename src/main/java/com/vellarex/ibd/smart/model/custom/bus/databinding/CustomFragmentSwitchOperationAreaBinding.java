/*
 * Holds typed references to the map, list, quantity text and button of the
 * custom_fragment_switch_operation_area layout, looked up by id from a LinearLayout root. A
 * binding is made only through inflate, which builds it around the freshly inflated root.
 */
package com.vellarex.ibd.smart.model.custom.bus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.amap.api.maps.MapView;
import com.vellarex.ibd.smart.model.custom.bus.R;

/** The views of the custom_fragment_switch_operation_area layout that the code uses. */
public final class CustomFragmentSwitchOperationAreaBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final MapView mapView;
    public final RecyclerView recyclerView;
    public final TextView tvQuantity;
    public final Button btn;

    /**
     * The root must be a LinearLayout or the cast throws; any missing id leaves its field null.
     */
    private CustomFragmentSwitchOperationAreaBinding(View root) {
        rootView = (LinearLayout) root;
        mapView = root.findViewById(R.id.mapView);
        recyclerView = root.findViewById(R.id.recyclerView);
        tvQuantity = root.findViewById(R.id.tvQuantity);
        btn = root.findViewById(R.id.btn);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static CustomFragmentSwitchOperationAreaBinding inflate(LayoutInflater inflater) {
        // This binding has only the one-argument inflate, so the root never gets layout params
        // from a container until the caller adds it to one.
        return new CustomFragmentSwitchOperationAreaBinding(inflater.inflate(R.layout.custom_fragment_switch_operation_area, null, false));
    }
}
