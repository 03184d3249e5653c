/*
 * Binds xa_card_fragment_ic_recharge, rooted in a LinearLayout, to final fields for a Button, a
 * RecyclerView, a RadioGroup and two RadioButtons. Either inflate overload hands the root to bind.
 * bind checks the five ids in a fixed order and constructs the binding only when all are found;
 * otherwise it throws a NullPointerException naming the first one missing. The radio group and its
 * buttons are separate fields, and no link between them is made here.
 */
package com.vellarex.ibd.smart.model.xian.iccard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vellarex.ibd.smart.model.xian.iccard.R;

public final class XaCardFragmentIcRechargeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cardBtnBuyNext;

  @NonNull
  public final RecyclerView cardRvMoneyDefine;

  @NonNull
  public final RadioGroup radioGroup;

  /**
   * Looked up from the root like every other view, so bind does not depend on this button sitting
   * inside radioGroup.
   */
  @NonNull
  public final RadioButton rbAliPay;

  @NonNull
  public final RadioButton rbWechatPay;

  /**
   * rbAliPay and rbWechatPay share a type, so the argument order in bind must match this order or
   * the fields are silently swapped.
   */
  private XaCardFragmentIcRechargeBinding(@NonNull LinearLayout rootView,
      @NonNull Button cardBtnBuyNext, @NonNull RecyclerView cardRvMoneyDefine,
      @NonNull RadioGroup radioGroup, @NonNull RadioButton rbAliPay,
      @NonNull RadioButton rbWechatPay) {
    this.rootView = rootView;
    this.cardBtnBuyNext = cardBtnBuyNext;
    this.cardRvMoneyDefine = cardRvMoneyDefine;
    this.radioGroup = radioGroup;
    this.rbAliPay = rbAliPay;
    this.rbWechatPay = rbWechatPay;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static XaCardFragmentIcRechargeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static XaCardFragmentIcRechargeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached because bind needs the layout root; a non-null parent still gives the root
    // its LayoutParams.
    View root = inflater.inflate(R.layout.xa_card_fragment_ic_recharge, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static XaCardFragmentIcRechargeBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; on the first missing one, id holds its resource id.
    int id;
    missingId: {
      // First in the chain: if card_btn_buy_next and rb_ali_pay are both absent, the break happens
      // here and only card_btn_buy_next is named.
      id = R.id.card_btn_buy_next;
      Button cardBtnBuyNext = ViewBindings.findChildViewById(rootView, id);
      if (cardBtnBuyNext == null) {
        break missingId;
      }

      id = R.id.card_rv_money_define;
      RecyclerView cardRvMoneyDefine = ViewBindings.findChildViewById(rootView, id);
      if (cardRvMoneyDefine == null) {
        break missingId;
      }

      id = R.id.radioGroup;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.rb_ali_pay;
      RadioButton rbAliPay = ViewBindings.findChildViewById(rootView, id);
      if (rbAliPay == null) {
        break missingId;
      }

      id = R.id.rb_wechat_pay;
      RadioButton rbWechatPay = ViewBindings.findChildViewById(rootView, id);
      if (rbWechatPay == null) {
        break missingId;
      }

      return new XaCardFragmentIcRechargeBinding((LinearLayout) rootView, cardBtnBuyNext,
          cardRvMoneyDefine, radioGroup, rbAliPay, rbWechatPay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
