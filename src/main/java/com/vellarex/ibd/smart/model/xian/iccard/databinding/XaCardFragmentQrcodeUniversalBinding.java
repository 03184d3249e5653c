/*
 * Holds typed references to the views of a ConstraintLayout-rooted layout: eighteen children found
 * by id, one of them a BannerViewPager, plus the root itself, which is exposed twice. inflate
 * builds the view tree and hands it to bind. bind looks the children up one by one and leaves a
 * labelled block on the first miss to report that id; otherwise it passes everything to the
 * private constructor. Every field is final and is set once by that constructor.
 */
package com.vellarex.ibd.smart.model.xian.iccard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vellarex.ibd.smart.model.xian.iccard.R;
import com.zhpan.bannerview.BannerViewPager;

public final class XaCardFragmentQrcodeUniversalBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnOpenCard;

  @NonNull
  public final ConstraintLayout cl1;

  @NonNull
  public final ConstraintLayout cl2;

  @NonNull
  public final ConstraintLayout cl3;

  /**
   * Set from the cast root in bind, so this is the same object getRoot() returns, not a separate
   * child.
   */
  @NonNull
  public final ConstraintLayout clRoot;

  @NonNull
  public final FrameLayout fl;

  @NonNull
  public final ImageView iv;

  @NonNull
  public final ImageView ivQrCode;

  @NonNull
  public final FrameLayout progress;

  @NonNull
  public final TextView tv;

  @NonNull
  public final TextView tv1;

  @NonNull
  public final TextView tv2;

  @NonNull
  public final TextView tvBusInfo;

  @NonNull
  public final TextView tvColor;

  @NonNull
  public final TextView tvInfo;

  @NonNull
  public final TextView tvRefresh;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvUserName;

  @NonNull
  public final BannerViewPager vpInformation;

  /**
   * Only bind calls this, and only after every looked-up view has been checked for null. Many
   * parameters share a type, so a swapped pair would still compile and would put views under the
   * wrong names.
   */
  private XaCardFragmentQrcodeUniversalBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnOpenCard, @NonNull ConstraintLayout cl1, @NonNull ConstraintLayout cl2,
      @NonNull ConstraintLayout cl3, @NonNull ConstraintLayout clRoot, @NonNull FrameLayout fl,
      @NonNull ImageView iv, @NonNull ImageView ivQrCode, @NonNull FrameLayout progress,
      @NonNull TextView tv, @NonNull TextView tv1, @NonNull TextView tv2,
      @NonNull TextView tvBusInfo, @NonNull TextView tvColor, @NonNull TextView tvInfo,
      @NonNull TextView tvRefresh, @NonNull TextView tvTime, @NonNull TextView tvUserName,
      @NonNull BannerViewPager vpInformation) {
    this.rootView = rootView;
    this.btnOpenCard = btnOpenCard;
    this.cl1 = cl1;
    this.cl2 = cl2;
    this.cl3 = cl3;
    this.clRoot = clRoot;
    this.fl = fl;
    this.iv = iv;
    this.ivQrCode = ivQrCode;
    this.progress = progress;
    this.tv = tv;
    this.tv1 = tv1;
    this.tv2 = tv2;
    this.tvBusInfo = tvBusInfo;
    this.tvColor = tvColor;
    this.tvInfo = tvInfo;
    this.tvRefresh = tvRefresh;
    this.tvTime = tvTime;
    this.tvUserName = tvUserName;
    this.vpInformation = vpInformation;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static XaCardFragmentQrcodeUniversalBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root keeps no layout params from a container and is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static XaCardFragmentQrcodeUniversalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that inflate returns the layout's own root rather than the
    // parent. The parent, if given, only supplies layout params, and attachToParent adds the root
    // afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.xa_card_fragment_qrcode_universal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static XaCardFragmentQrcodeUniversalBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in this order and the first missing one decides the error; later views are not
      // checked, so only one id is ever reported.
      id = R.id.btnOpenCard;
      Button btnOpenCard = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenCard == null) {
        break missingId;
      }

      id = R.id.cl1;
      ConstraintLayout cl1 = ViewBindings.findChildViewById(rootView, id);
      if (cl1 == null) {
        break missingId;
      }

      id = R.id.cl2;
      ConstraintLayout cl2 = ViewBindings.findChildViewById(rootView, id);
      if (cl2 == null) {
        break missingId;
      }

      id = R.id.cl3;
      ConstraintLayout cl3 = ViewBindings.findChildViewById(rootView, id);
      if (cl3 == null) {
        break missingId;
      }

      // The cast sits in the middle of the lookups. A root of another type therefore fails with
      // ClassCastException once the first four children have been found, before the rest are
      // checked.
      ConstraintLayout clRoot = (ConstraintLayout) rootView;

      id = R.id.fl;
      FrameLayout fl = ViewBindings.findChildViewById(rootView, id);
      if (fl == null) {
        break missingId;
      }

      id = R.id.iv;
      ImageView iv = ViewBindings.findChildViewById(rootView, id);
      if (iv == null) {
        break missingId;
      }

      id = R.id.ivQrCode;
      ImageView ivQrCode = ViewBindings.findChildViewById(rootView, id);
      if (ivQrCode == null) {
        break missingId;
      }

      id = R.id.progress;
      FrameLayout progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.tv;
      TextView tv = ViewBindings.findChildViewById(rootView, id);
      if (tv == null) {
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

      id = R.id.tvBusInfo;
      TextView tvBusInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvBusInfo == null) {
        break missingId;
      }

      // The resource id is tv_color while the field is tvColor; the id here must match the layout
      // file, not the Java name.
      id = R.id.tv_color;
      TextView tvColor = ViewBindings.findChildViewById(rootView, id);
      if (tvColor == null) {
        break missingId;
      }

      id = R.id.tvInfo;
      TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      id = R.id.tvRefresh;
      TextView tvRefresh = ViewBindings.findChildViewById(rootView, id);
      if (tvRefresh == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tvUserName;
      TextView tvUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvUserName == null) {
        break missingId;
      }

      // findChildViewById casts to the declared type, so the view with id vp_information must be a
      // BannerViewPager or a subclass.
      id = R.id.vp_information;
      BannerViewPager vpInformation = ViewBindings.findChildViewById(rootView, id);
      if (vpInformation == null) {
        break missingId;
      }

      return new XaCardFragmentQrcodeUniversalBinding((ConstraintLayout) rootView, btnOpenCard, cl1,
          cl2, cl3, clRoot, fl, iv, ivQrCode, progress, tv, tv1, tv2, tvBusInfo, tvColor, tvInfo,
          tvRefresh, tvTime, tvUserName, vpInformation);
    }
    // id still holds the last id tried, the one whose lookup returned null, and getResourceName
    // turns it into package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
