/*
 * Gives callers typed, non-null references to the twenty-seven child views of the
 * custom_dynamic_line_home layout and to its ConstraintLayout root, so no id lookups or casts are
 * needed elsewhere. Control runs one way. Either inflate overload builds the view tree and passes
 * its root to bind, and bind resolves every child by id. Only when all are found does bind call
 * the private constructor, which stores them in final fields. A missing child ends bind with a
 * NullPointerException naming that id, so a returned binding never holds a null view, and getRoot
 * hands back the same root bind was given.
 */
package com.vellarex.ibd.smart.model.custom.bus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vellarex.ibd.smart.model.custom.bus.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;

public final class CustomDynamicLineHomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout helper rather than a drawn view; its position follows the views it
   * references, yet bind still requires it like any other child.
   */
  @NonNull
  public final Barrier barrier;

  @NonNull
  public final MaterialButton btnCommutation;

  @NonNull
  public final MaterialButton btnNavigation;

  @NonNull
  public final ConstraintLayout btnOperatingArea;

  @NonNull
  public final Button btnView;

  @NonNull
  public final LinearLayout buttons;

  @NonNull
  public final ConstraintLayout cl;

  @NonNull
  public final ConstraintLayout cl2;

  @NonNull
  public final ConstraintLayout clInfo;

  @NonNull
  public final ConstraintLayout clOrder;

  @NonNull
  public final TextView edDownBusStation;

  @NonNull
  public final TextView edUpBusStation;

  /**
   * Setting visibility on a ConstraintLayout Group applies it to each view the group references,
   * so this field toggles several views at once; groupNearStation below works the same way.
   */
  @NonNull
  public final Group groupLineMode;

  @NonNull
  public final Group groupNearStation;

  @NonNull
  public final HorizontalScrollView hv;

  @NonNull
  public final ImageView iv;

  @NonNull
  public final FrameLayout mapView;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextView tv;

  @NonNull
  public final TextView tv2;

  @NonNull
  public final TextView tv20;

  @NonNull
  public final TextView tv3;

  @NonNull
  public final TextView tvLastStationName;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvOrderCount;

  /**
   * Typed as ImageView despite the tv prefix, so it takes drawables, not text; bind casts the view
   * under tv_orientation to ImageView.
   */
  @NonNull
  public final ImageView tvOrientation;

  @NonNull
  public final TextView tvSubTitle;

  /**
   * Only stores views that bind has already proven non-null; the argument order in bind must match
   * this parameter order, because many parameters share a type and a swap would still compile.
   */
  private CustomDynamicLineHomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier barrier, @NonNull MaterialButton btnCommutation,
      @NonNull MaterialButton btnNavigation, @NonNull ConstraintLayout btnOperatingArea,
      @NonNull Button btnView, @NonNull LinearLayout buttons, @NonNull ConstraintLayout cl,
      @NonNull ConstraintLayout cl2, @NonNull ConstraintLayout clInfo,
      @NonNull ConstraintLayout clOrder, @NonNull TextView edDownBusStation,
      @NonNull TextView edUpBusStation, @NonNull Group groupLineMode,
      @NonNull Group groupNearStation, @NonNull HorizontalScrollView hv, @NonNull ImageView iv,
      @NonNull FrameLayout mapView, @NonNull TabLayout tabLayout, @NonNull TextView tv,
      @NonNull TextView tv2, @NonNull TextView tv20, @NonNull TextView tv3,
      @NonNull TextView tvLastStationName, @NonNull TextView tvName, @NonNull TextView tvOrderCount,
      @NonNull ImageView tvOrientation, @NonNull TextView tvSubTitle) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.btnCommutation = btnCommutation;
    this.btnNavigation = btnNavigation;
    this.btnOperatingArea = btnOperatingArea;
    this.btnView = btnView;
    this.buttons = buttons;
    this.cl = cl;
    this.cl2 = cl2;
    this.clInfo = clInfo;
    this.clOrder = clOrder;
    this.edDownBusStation = edDownBusStation;
    this.edUpBusStation = edUpBusStation;
    this.groupLineMode = groupLineMode;
    this.groupNearStation = groupNearStation;
    this.hv = hv;
    this.iv = iv;
    this.mapView = mapView;
    this.tabLayout = tabLayout;
    this.tv = tv;
    this.tv2 = tv2;
    this.tv20 = tv20;
    this.tv3 = tv3;
    this.tvLastStationName = tvLastStationName;
    this.tvName = tvName;
    this.tvOrderCount = tvOrderCount;
    this.tvOrientation = tvOrientation;
    this.tvSubTitle = tvSubTitle;
  }

  /**
   * Returns the view object passed to bind, narrowed to ConstraintLayout; after inflate with a
   * parent this is the inflated layout root, never the parent.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent the inflater has nothing to build LayoutParams from, so the root's layout_
   * attributes in the XML are ignored.
   */
  @NonNull
  public static CustomDynamicLineHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A non-null parent supplies the LayoutParams type for the root's layout_ attributes even when
   * attachToParent is false.
   */
  @NonNull
  public static CustomDynamicLineHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here because an attaching inflate returns the parent instead of
    // the inflated view, while bind needs the layout root itself.
    View root = inflater.inflate(R.layout.custom_dynamic_line_home, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it with no
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if a child is missing the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  /**
   * Works on any view tree that holds these ids, not only one made by inflate; children are looked
   * up under rootView, and rootView itself must be a ConstraintLayout for the final cast.
   */
  @NonNull
  public static CustomDynamicLineHomeBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; on the first missing one, id holds its resource id.
    int id;
    // Leaving this labeled block by break is the only way to reach the throw below; the success
    // path returns from inside it.
    missingId: {
      // For example, if only R.id.btn_view is absent, the first four lookups pass, id becomes
      // btn_view, and the message names it; with several absent, only the earliest in this order
      // is reported.
      id = R.id.barrier;
      // findChildViewById returns the type of the receiving variable, so a view of another class
      // under this id fails with ClassCastException at the assignment instead of the missing-view
      // error.
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.btn_commutation;
      MaterialButton btnCommutation = ViewBindings.findChildViewById(rootView, id);
      if (btnCommutation == null) {
        break missingId;
      }

      id = R.id.btn_navigation;
      MaterialButton btnNavigation = ViewBindings.findChildViewById(rootView, id);
      if (btnNavigation == null) {
        break missingId;
      }

      id = R.id.btn_operating_area;
      ConstraintLayout btnOperatingArea = ViewBindings.findChildViewById(rootView, id);
      if (btnOperatingArea == null) {
        break missingId;
      }

      id = R.id.btn_view;
      Button btnView = ViewBindings.findChildViewById(rootView, id);
      if (btnView == null) {
        break missingId;
      }

      id = R.id.buttons;
      LinearLayout buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }

      id = R.id.cl;
      ConstraintLayout cl = ViewBindings.findChildViewById(rootView, id);
      if (cl == null) {
        break missingId;
      }

      id = R.id.cl2;
      ConstraintLayout cl2 = ViewBindings.findChildViewById(rootView, id);
      if (cl2 == null) {
        break missingId;
      }

      id = R.id.cl_info;
      ConstraintLayout clInfo = ViewBindings.findChildViewById(rootView, id);
      if (clInfo == null) {
        break missingId;
      }

      id = R.id.cl_order;
      ConstraintLayout clOrder = ViewBindings.findChildViewById(rootView, id);
      if (clOrder == null) {
        break missingId;
      }

      id = R.id.ed_down_bus_station;
      TextView edDownBusStation = ViewBindings.findChildViewById(rootView, id);
      if (edDownBusStation == null) {
        break missingId;
      }

      id = R.id.ed_up_bus_station;
      TextView edUpBusStation = ViewBindings.findChildViewById(rootView, id);
      if (edUpBusStation == null) {
        break missingId;
      }

      id = R.id.group_line_mode;
      Group groupLineMode = ViewBindings.findChildViewById(rootView, id);
      if (groupLineMode == null) {
        break missingId;
      }

      id = R.id.group_near_station;
      Group groupNearStation = ViewBindings.findChildViewById(rootView, id);
      if (groupNearStation == null) {
        break missingId;
      }

      id = R.id.hv;
      HorizontalScrollView hv = ViewBindings.findChildViewById(rootView, id);
      if (hv == null) {
        break missingId;
      }

      id = R.id.iv;
      ImageView iv = ViewBindings.findChildViewById(rootView, id);
      if (iv == null) {
        break missingId;
      }

      id = R.id.mapView;
      FrameLayout mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tv;
      TextView tv = ViewBindings.findChildViewById(rootView, id);
      if (tv == null) {
        break missingId;
      }

      id = R.id.tv2;
      TextView tv2 = ViewBindings.findChildViewById(rootView, id);
      if (tv2 == null) {
        break missingId;
      }

      id = R.id.tv20;
      TextView tv20 = ViewBindings.findChildViewById(rootView, id);
      if (tv20 == null) {
        break missingId;
      }

      id = R.id.tv3;
      TextView tv3 = ViewBindings.findChildViewById(rootView, id);
      if (tv3 == null) {
        break missingId;
      }

      id = R.id.tv_last_station_name;
      TextView tvLastStationName = ViewBindings.findChildViewById(rootView, id);
      if (tvLastStationName == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_order_count;
      TextView tvOrderCount = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderCount == null) {
        break missingId;
      }

      id = R.id.tv_orientation;
      ImageView tvOrientation = ViewBindings.findChildViewById(rootView, id);
      if (tvOrientation == null) {
        break missingId;
      }

      id = R.id.tv_sub_title;
      TextView tvSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTitle == null) {
        break missingId;
      }

      // Reached only after all twenty-seven lookups succeed; the cast throws ClassCastException if
      // rootView is not a ConstraintLayout.
      return new CustomDynamicLineHomeBinding((ConstraintLayout) rootView, barrier, btnCommutation,
          btnNavigation, btnOperatingArea, btnView, buttons, cl, cl2, clInfo, clOrder,
          edDownBusStation, edUpBusStation, groupLineMode, groupNearStation, hv, iv, mapView,
          tabLayout, tv, tv2, tv20, tv3, tvLastStationName, tvName, tvOrderCount, tvOrientation,
          tvSubTitle);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for the message,
    // and throws Resources.NotFoundException if the id has no name in these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
