/*
 * Holds typed references to the root ConstraintLayout and six child views of the
 * xa_card_item_face_bus_data layout, so callers read the divider and text views without doing
 * their own lookups. Both inflate overloads end in bind, which finds every child by id and only
 * then calls the private constructor, so an instance never holds a null view. If any child is
 * absent, bind stops at the first one in declaration order and throws with that view's resource
 * name.
 */
package com.vellarex.ibd.smart.model.xian.iccard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vellarex.ibd.smart.model.xian.iccard.R;

/**
 * A view binding for the `./res/layout/xa_card_item_face_bus_data.xml` layout.
 *
 * <p>Applications can use the {@linkplain #inflate inflation} methods to create a
 * binding object for the layout file.
 */
public final class XaCardItemFaceBusDataBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the view passed to bind, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider4;

  @NonNull
  public final TextView tvCarLicenseNumber;

  @NonNull
  public final TextView tvConsumeMoney;

  @NonNull
  public final TextView tvOrderNumber;

  @NonNull
  public final TextView tvRecordDatetime;

  @NonNull
  public final TextView tvRouteNumber;

  private XaCardItemFaceBusDataBinding(@NonNull ConstraintLayout rootView,
      @NonNull View divider4, @NonNull TextView tvCarLicenseNumber,
      @NonNull TextView tvConsumeMoney, @NonNull TextView tvOrderNumber,
      @NonNull TextView tvRecordDatetime, @NonNull TextView tvRouteNumber) {
    this.rootView = rootView;
    this.divider4 = divider4;
    this.tvCarLicenseNumber = tvCarLicenseNumber;
    this.tvConsumeMoney = tvConsumeMoney;
    this.tvOrderNumber = tvOrderNumber;
    this.tvRecordDatetime = tvRecordDatetime;
    this.tvRouteNumber = tvRouteNumber;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static XaCardItemFaceBusDataBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the inflated root gets no layout params from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static XaCardItemFaceBusDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, so the parent still supplies layout params while addView
    // below does the attaching; a true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.xa_card_item_face_bus_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static XaCardItemFaceBusDataBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes its id before searching, so on any break the id variable names the first
    // missing view; e.g. with tvOrderNumber absent, the first three views are found, id becomes
    // tvOrderNumber, and tvRecordDatetime is never searched.
    missingId: {
      id = R.id.divider4;
      View divider4 = ViewBindings.findChildViewById(rootView, id);
      if (divider4 == null) {
        break missingId;
      }

      id = R.id.tvCarLicenseNumber;
      TextView tvCarLicenseNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvCarLicenseNumber == null) {
        break missingId;
      }

      id = R.id.tvConsumeMoney;
      TextView tvConsumeMoney = ViewBindings.findChildViewById(rootView, id);
      if (tvConsumeMoney == null) {
        break missingId;
      }

      id = R.id.tvOrderNumber;
      TextView tvOrderNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderNumber == null) {
        break missingId;
      }

      id = R.id.tvRecordDatetime;
      TextView tvRecordDatetime = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordDatetime == null) {
        break missingId;
      }

      id = R.id.tvRouteNumber;
      TextView tvRouteNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvRouteNumber == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed; the cast throws ClassCastException if the root
      // is not a ConstraintLayout.
      return new XaCardItemFaceBusDataBinding((ConstraintLayout) rootView, divider4,
          tvCarLicenseNumber, tvConsumeMoney, tvOrderNumber, tvRecordDatetime, tvRouteNumber);
    }
    // Turns the numeric id into its full resource name so the message says which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
