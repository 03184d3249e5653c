/*
 * Binds a layout whose root is a ScrollView to typed references for six descendants: four text
 * views, a constraint layout and a frame layout. Instances come from bind, which is called
 * directly or at the end of either inflate method. bind requires each of the six ids to resolve
 * and throws for the first one that does not.
 */
package com.vellarex.ibd.smart.model.xian.iccard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vellarex.ibd.smart.model.xian.iccard.R;

public final class XaCardFragmentXianIcInfoBinding implements ViewBinding {
  /**
   * This is the bound root itself, cast from the view passed to bind, not found by id.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView cardTvCardMoney;

  @NonNull
  public final TextView cardTvCardName;

  @NonNull
  public final TextView cardTvCardNo;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final FrameLayout rvMenu;

  @NonNull
  public final TextView textView5;

  private XaCardFragmentXianIcInfoBinding(@NonNull ScrollView rootView,
      @NonNull TextView cardTvCardMoney, @NonNull TextView cardTvCardName,
      @NonNull TextView cardTvCardNo, @NonNull ConstraintLayout constraintLayout,
      @NonNull FrameLayout rvMenu, @NonNull TextView textView5) {
    this.rootView = rootView;
    this.cardTvCardMoney = cardTvCardMoney;
    this.cardTvCardName = cardTvCardName;
    this.cardTvCardNo = cardTvCardNo;
    this.constraintLayout = constraintLayout;
    this.rvMenu = rvMenu;
    this.textView5 = textView5;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static XaCardFragmentXianIcInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attaching, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static XaCardFragmentXianIcInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is this layout's root and can be bound. The
    // parent only shapes layout params, and a true attachToParent needs it to be non-null.
    View root = inflater.inflate(R.layout.xa_card_fragment_xian_ic_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static XaCardFragmentXianIcInfoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Checked in declaration order; the first null result breaks out with id still set to that
      // lookup, so only one missing id is reported.
      id = R.id.card_tv_card_money;
      TextView cardTvCardMoney = ViewBindings.findChildViewById(rootView, id);
      if (cardTvCardMoney == null) {
        break missingId;
      }

      id = R.id.card_tv_card_name;
      TextView cardTvCardName = ViewBindings.findChildViewById(rootView, id);
      if (cardTvCardName == null) {
        break missingId;
      }

      id = R.id.card_tv_card_no;
      TextView cardTvCardNo = ViewBindings.findChildViewById(rootView, id);
      if (cardTvCardNo == null) {
        break missingId;
      }

      id = R.id.constraintLayout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.rv_menu;
      // The lookup casts to FrameLayout, so the view carrying id rv_menu must be a FrameLayout or
      // a subclass, or a ClassCastException is thrown instead of the missing-view error.
      FrameLayout rvMenu = ViewBindings.findChildViewById(rootView, id);
      if (rvMenu == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      // The cast needs the layout root to be a ScrollView, and it runs only after all six lookups
      // pass.
      return new XaCardFragmentXianIcInfoBinding((ScrollView) rootView, cardTvCardMoney,
          cardTvCardName, cardTvCardNo, constraintLayout, rvMenu, textView5);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
