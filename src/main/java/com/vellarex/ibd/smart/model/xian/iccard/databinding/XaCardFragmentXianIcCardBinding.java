/*
 * Binds a layout rooted in a FrameLayout to typed references for eighteen descendants: two
 * buttons, eight text views, three image views, a progress bar, a relative layout, a constraint
 * layout and two plain views. A caller gets an instance from either inflate method, both of which
 * end in bind, or calls bind on a root it already has. bind resolves the ids in a fixed order and
 * hands the results to the private constructor only when none is missing. No field changes after
 * construction, so the references stay tied to the one tree that was bound.
 */
package com.vellarex.ibd.smart.model.xian.iccard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vellarex.ibd.smart.model.xian.iccard.R;

public final class XaCardFragmentXianIcCardBinding implements ViewBinding {
  /**
   * Unlike the other views, this one is not looked up: it is the root passed to bind, cast to
   * FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnReceiveBusCard;

  @NonNull
  public final Button cardBtnQrStatus;

  @NonNull
  public final TextView cardInfoRead;

  @NonNull
  public final ImageView cardIvInformation;

  @NonNull
  public final ImageView cardIvQrCode;

  @NonNull
  public final TextView cardLiFastQuick;

  @NonNull
  public final ProgressBar cardProgressRoot;

  @NonNull
  public final RelativeLayout cardRlQrStatus;

  @NonNull
  public final TextView cardTvBalance;

  @NonNull
  public final TextView cardTvCardName;

  @NonNull
  public final TextView cardTvQrRefresh;

  @NonNull
  public final ConstraintLayout clNoOpenCard;

  /**
   * Typed as a plain View, so any view class carrying this id satisfies the lookup; only its
   * presence is checked.
   */
  @NonNull
  public final View divider6;

  @NonNull
  public final ImageView iv1;

  @NonNull
  public final TextView tv1;

  @NonNull
  public final TextView tv2;

  @NonNull
  public final TextView tv3;

  @NonNull
  public final View vLine2;

  /**
   * Reached only from bind after all eighteen lookups succeeded, so none of the child arguments is
   * null.
   */
  private XaCardFragmentXianIcCardBinding(@NonNull FrameLayout rootView,
      @NonNull Button btnReceiveBusCard, @NonNull Button cardBtnQrStatus,
      @NonNull TextView cardInfoRead, @NonNull ImageView cardIvInformation,
      @NonNull ImageView cardIvQrCode, @NonNull TextView cardLiFastQuick,
      @NonNull ProgressBar cardProgressRoot, @NonNull RelativeLayout cardRlQrStatus,
      @NonNull TextView cardTvBalance, @NonNull TextView cardTvCardName,
      @NonNull TextView cardTvQrRefresh, @NonNull ConstraintLayout clNoOpenCard,
      @NonNull View divider6, @NonNull ImageView iv1, @NonNull TextView tv1, @NonNull TextView tv2,
      @NonNull TextView tv3, @NonNull View vLine2) {
    this.rootView = rootView;
    this.btnReceiveBusCard = btnReceiveBusCard;
    this.cardBtnQrStatus = cardBtnQrStatus;
    this.cardInfoRead = cardInfoRead;
    this.cardIvInformation = cardIvInformation;
    this.cardIvQrCode = cardIvQrCode;
    this.cardLiFastQuick = cardLiFastQuick;
    this.cardProgressRoot = cardProgressRoot;
    this.cardRlQrStatus = cardRlQrStatus;
    this.cardTvBalance = cardTvBalance;
    this.cardTvCardName = cardTvCardName;
    this.cardTvQrRefresh = cardTvQrRefresh;
    this.clNoOpenCard = clNoOpenCard;
    this.divider6 = divider6;
    this.iv1 = iv1;
    this.tv1 = tv1;
    this.tv2 = tv2;
    this.tv3 = tv3;
    this.vLine2 = vLine2;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static XaCardFragmentXianIcCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, leaving the root without layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static XaCardFragmentXianIcCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets attachToRoot false so it returns this layout's root. The parent only
    // supplies layout params, and adding to it happens just below, which needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.xa_card_fragment_xian_ic_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static XaCardFragmentXianIcCardBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The labelled block lets each failed lookup jump past the constructor call to the shared
    // error path, with id left at the id that failed.
    missingId: {
      // Order matters only for which id is reported: if both btnReceiveBusCard and tv3 are
      // missing, the message names btnReceiveBusCard.
      id = R.id.btnReceiveBusCard;
      Button btnReceiveBusCard = ViewBindings.findChildViewById(rootView, id);
      if (btnReceiveBusCard == null) {
        break missingId;
      }

      id = R.id.card_btn_qr_status;
      Button cardBtnQrStatus = ViewBindings.findChildViewById(rootView, id);
      if (cardBtnQrStatus == null) {
        break missingId;
      }

      id = R.id.card_info_read;
      TextView cardInfoRead = ViewBindings.findChildViewById(rootView, id);
      if (cardInfoRead == null) {
        break missingId;
      }

      id = R.id.card_iv_information;
      ImageView cardIvInformation = ViewBindings.findChildViewById(rootView, id);
      if (cardIvInformation == null) {
        break missingId;
      }

      id = R.id.card_iv_qr_code;
      ImageView cardIvQrCode = ViewBindings.findChildViewById(rootView, id);
      if (cardIvQrCode == null) {
        break missingId;
      }

      id = R.id.card_li_fast_quick;
      TextView cardLiFastQuick = ViewBindings.findChildViewById(rootView, id);
      if (cardLiFastQuick == null) {
        break missingId;
      }

      id = R.id.card_progress_root;
      // findChildViewById casts its result, so the view with this id must be a ProgressBar or a
      // subclass. A mismatched type throws ClassCastException rather than reaching the error path
      // below.
      ProgressBar cardProgressRoot = ViewBindings.findChildViewById(rootView, id);
      if (cardProgressRoot == null) {
        break missingId;
      }

      id = R.id.card_rl_qr_status;
      RelativeLayout cardRlQrStatus = ViewBindings.findChildViewById(rootView, id);
      if (cardRlQrStatus == null) {
        break missingId;
      }

      id = R.id.card_tv_balance;
      TextView cardTvBalance = ViewBindings.findChildViewById(rootView, id);
      if (cardTvBalance == null) {
        break missingId;
      }

      id = R.id.card_tv_card_name;
      TextView cardTvCardName = ViewBindings.findChildViewById(rootView, id);
      if (cardTvCardName == null) {
        break missingId;
      }

      id = R.id.card_tv_qr_refresh;
      TextView cardTvQrRefresh = ViewBindings.findChildViewById(rootView, id);
      if (cardTvQrRefresh == null) {
        break missingId;
      }

      id = R.id.clNoOpenCard;
      ConstraintLayout clNoOpenCard = ViewBindings.findChildViewById(rootView, id);
      if (clNoOpenCard == null) {
        break missingId;
      }

      id = R.id.divider6;
      View divider6 = ViewBindings.findChildViewById(rootView, id);
      if (divider6 == null) {
        break missingId;
      }

      id = R.id.iv1;
      ImageView iv1 = ViewBindings.findChildViewById(rootView, id);
      if (iv1 == null) {
        break missingId;
      }

      id = R.id.tv1;
      TextView tv1 = ViewBindings.findChildViewById(rootView, id);
      if (tv1 == null) {
        break missingId;
      }

      id = R.id.tv2;
      TextView tv2 = ViewBindings.findChildViewById(rootView, id);
      if (tv2 == null) {
        break missingId;
      }

      id = R.id.tv3;
      TextView tv3 = ViewBindings.findChildViewById(rootView, id);
      if (tv3 == null) {
        break missingId;
      }

      id = R.id.v_line2;
      View vLine2 = ViewBindings.findChildViewById(rootView, id);
      if (vLine2 == null) {
        break missingId;
      }

      // The root is cast only after every child is found, so a non-FrameLayout root throws
      // ClassCastException here instead of the missing-view exception.
      return new XaCardFragmentXianIcCardBinding((FrameLayout) rootView, btnReceiveBusCard,
          cardBtnQrStatus, cardInfoRead, cardIvInformation, cardIvQrCode, cardLiFastQuick,
          cardProgressRoot, cardRlQrStatus, cardTvBalance, cardTvCardName, cardTvQrRefresh,
          clNoOpenCard, divider6, iv1, tv1, tv2, tv3, vLine2);
    }
    // getResourceName gives the package:type/entry form, for example a name ending in id/v_line2
    // when only the last lookup fails.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
