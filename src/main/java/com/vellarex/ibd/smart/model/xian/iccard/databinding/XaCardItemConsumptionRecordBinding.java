/*
 * Binds a layout rooted in a FrameLayout to five typed text views. Either inflate method produces
 * the root and passes it to bind, which resolves the five ids in order and throws on the first one
 * absent, so a returned instance holds all five.
 */
package com.vellarex.ibd.smart.model.xian.iccard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vellarex.ibd.smart.model.xian.iccard.R;

public final class XaCardItemConsumptionRecordBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView tvItemType;

  @NonNull
  public final TextView tvLineName;

  @NonNull
  public final TextView tvMoney;

  @NonNull
  public final TextView tvPayTime;

  /**
   * Separate from tvPayTime; each is bound to its own id, tv_time and tv_pay_time.
   */
  @NonNull
  public final TextView tvTime;

  private XaCardItemConsumptionRecordBinding(@NonNull FrameLayout rootView,
      @NonNull TextView tvItemType, @NonNull TextView tvLineName, @NonNull TextView tvMoney,
      @NonNull TextView tvPayTime, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.tvItemType = tvItemType;
    this.tvLineName = tvLineName;
    this.tvMoney = tvMoney;
    this.tvPayTime = tvPayTime;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static XaCardItemConsumptionRecordBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the root is returned unattached and without layout params from
    // a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static XaCardItemConsumptionRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the returned view is the layout's own root. Attaching
    // happens next and requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.xa_card_item_consumption_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static XaCardItemConsumptionRecordBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Any break carries id to the error path below; a layout lacking tv_money, for example,
    // reports that id even if tv_time is also missing.
    missingId: {
      id = R.id.tv_item_type;
      TextView tvItemType = ViewBindings.findChildViewById(rootView, id);
      if (tvItemType == null) {
        break missingId;
      }

      id = R.id.tv_line_name;
      TextView tvLineName = ViewBindings.findChildViewById(rootView, id);
      if (tvLineName == null) {
        break missingId;
      }

      id = R.id.tv_money;
      TextView tvMoney = ViewBindings.findChildViewById(rootView, id);
      if (tvMoney == null) {
        break missingId;
      }

      id = R.id.tv_pay_time;
      TextView tvPayTime = ViewBindings.findChildViewById(rootView, id);
      if (tvPayTime == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout, and it is reached only when all
      // five text views were found.
      return new XaCardItemConsumptionRecordBinding((FrameLayout) rootView, tvItemType, tvLineName,
          tvMoney, tvPayTime, tvTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
