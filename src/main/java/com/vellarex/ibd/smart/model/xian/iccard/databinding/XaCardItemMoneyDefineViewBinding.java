/*
 * Wraps the xa_card_item_money_define_view layout, whose root is itself a TextView, so the binding
 * exposes that single view both through getRoot and as tvName; bind does no child lookup and so
 * never reports a missing id.
 */
package com.vellarex.ibd.smart.model.xian.iccard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vellarex.ibd.smart.model.xian.iccard.R;

/**
 * A view binding for the `./res/layout/xa_card_item_money_define_view.xml` layout.
 *
 * <p>Applications can use the {@linkplain #inflate inflation} methods to create a
 * binding object for the layout file.
 */
public final class XaCardItemMoneyDefineViewBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvName;

  private XaCardItemMoneyDefineViewBinding(@NonNull TextView rootView, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static XaCardItemMoneyDefineViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static XaCardItemMoneyDefineViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the parent supplies layout params; addView then attaches only
    // on request, and a null parent with attachToParent true fails there.
    View root = inflater.inflate(R.layout.xa_card_item_money_define_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static XaCardItemMoneyDefineViewBinding bind(@NonNull View rootView) {
    // Checked explicitly because the root is used directly rather than searched, so nothing else
    // would reject null before the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // tvName and rootView end up as the same object; a root that is not a TextView throws
    // ClassCastException here.
    TextView tvName = (TextView) rootView;

    return new XaCardItemMoneyDefineViewBinding((TextView) rootView, tvName);
  }
}
