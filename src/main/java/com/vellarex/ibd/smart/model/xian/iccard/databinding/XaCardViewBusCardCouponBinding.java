/*
 * Binds the xa_card_view_bus_card_coupon layout, exposing its root ConstraintLayout twice, through
 * getRoot and as constraintLayoutCoupon, plus three TextViews found beneath it. Both inflate
 * overloads go through bind, which checks the money, name and number views in that order and
 * throws naming the first one missing.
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
 * A view binding for the `./res/layout/xa_card_view_bus_card_coupon.xml` layout.
 *
 * <p>Applications can use the {@linkplain #inflate inflation} methods to create a
 * binding object for the layout file.
 */
public final class XaCardViewBusCardCouponBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView, since bind assigns the cast root to both.
   */
  @NonNull
  public final ConstraintLayout constraintLayoutCoupon;

  @NonNull
  public final TextView tvCouponCardMoney;

  @NonNull
  public final TextView tvCouponCardName;

  @NonNull
  public final TextView tvCouponCardNo;

  private XaCardViewBusCardCouponBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintLayoutCoupon, @NonNull TextView tvCouponCardMoney,
      @NonNull TextView tvCouponCardName, @NonNull TextView tvCouponCardNo) {
    this.rootView = rootView;
    this.constraintLayoutCoupon = constraintLayoutCoupon;
    this.tvCouponCardMoney = tvCouponCardMoney;
    this.tvCouponCardName = tvCouponCardName;
    this.tvCouponCardNo = tvCouponCardNo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static XaCardViewBusCardCouponBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static XaCardViewBusCardCouponBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the parent only supplies layout params; attaching happens through addView,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.xa_card_view_bus_card_coupon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static XaCardViewBusCardCouponBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is cast before any id is assigned, so a root of the wrong type fails with
      // ClassCastException rather than the missing-view exception, whose message needs id set.
      ConstraintLayout constraintLayoutCoupon = (ConstraintLayout) rootView;

      // From here each lookup records its id first, so a break leaves id at the missing view; e.g.
      // with tv_coupon_card_name absent, the money view is found, id becomes tv_coupon_card_name,
      // and tv_coupon_card_no is never searched.
      id = R.id.tv_coupon_card_money;
      TextView tvCouponCardMoney = ViewBindings.findChildViewById(rootView, id);
      if (tvCouponCardMoney == null) {
        break missingId;
      }

      id = R.id.tv_coupon_card_name;
      TextView tvCouponCardName = ViewBindings.findChildViewById(rootView, id);
      if (tvCouponCardName == null) {
        break missingId;
      }

      id = R.id.tv_coupon_card_no;
      TextView tvCouponCardNo = ViewBindings.findChildViewById(rootView, id);
      if (tvCouponCardNo == null) {
        break missingId;
      }

      return new XaCardViewBusCardCouponBinding((ConstraintLayout) rootView,
          constraintLayoutCoupon, tvCouponCardMoney, tvCouponCardName, tvCouponCardNo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
