/*
 * Binds xa_card_fragment_home, rooted in a LinearLayout, to typed references to its ViewPager and
 * TabLayout. Both inflate overloads end in bind, which looks up the two ids and returns a binding
 * only when both exist; otherwise it throws a NullPointerException with the missing id's name.
 * Nothing here connects the tabs to the pager; the fields are plain references for the caller to
 * wire up.
 */
package com.vellarex.ibd.smart.model.xian.iccard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.vellarex.ibd.smart.model.xian.iccard.R;
import com.google.android.material.tabs.TabLayout;

public final class XaCardFragmentHomeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ViewPager orderHomeViewPager;

  @NonNull
  public final TabLayout tabLayout;

  private XaCardFragmentHomeBinding(@NonNull LinearLayout rootView,
      @NonNull ViewPager orderHomeViewPager, @NonNull TabLayout tabLayout) {
    this.rootView = rootView;
    this.orderHomeViewPager = orderHomeViewPager;
    this.tabLayout = tabLayout;
  }

  /**
   * Typed LinearLayout, matching the cast in bind, so the layout's top view must be a
   * LinearLayout.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static XaCardFragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static XaCardFragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so bind receives the layout root; parent, when given, sets the
    // root's LayoutParams and must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.xa_card_fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static XaCardFragmentHomeBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; on the first missing one, id holds its resource id.
    int id;
    missingId: {
      id = R.id.order_home_viewPager;
      ViewPager orderHomeViewPager = ViewBindings.findChildViewById(rootView, id);
      if (orderHomeViewPager == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      return new XaCardFragmentHomeBinding((LinearLayout) rootView, orderHomeViewPager, tabLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
