/*
 * Binds the fragment_about layout, whose root is a ScrollView, to ten named children: six
 * TextViews, two IconButton widgets, a RelativeLayout and an ImageView. Callers inflate or bind
 * once and then use the public fields, which are final and never null once built. bind searches
 * the children in declaration order; the first id it cannot find stops the search and goes into
 * the message of the thrown NullPointerException, so a layout missing several views reports only
 * one.
 */
package com.vellarex.user.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vellarex.ibd.base.model.weidget.IconButton;
import com.vellarex.user.R;

/**
 * A view binding for the `./res/layout/fragment_about.xml` layout.
 *
 * <p>Applications can use the {@linkplain #inflate inflation} methods to create a
 * binding object for the layout file.
 */
public final class FragmentAboutBinding implements ViewBinding {
  /**
   * The ScrollView returned by getRoot; it is the view given to bind, after a cast.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Declared as a TextView, so the view with this id must be a TextView or subclass, else the
   * assignment from findChildViewById throws ClassCastException.
   */
  @NonNull
  public final TextView aboutFgTestBtn;

  @NonNull
  public final TextView testInfo;

  @NonNull
  public final TextView tvCompanyName;

  @NonNull
  public final TextView tvNew;

  @NonNull
  public final TextView tvVersionName;

  /**
   * Typed as the project's IconButton, so the layout must use that widget for this id.
   */
  @NonNull
  public final IconButton userBookBtn;

  @NonNull
  public final IconButton userPrivateBtn;

  @NonNull
  public final RelativeLayout versionBtn;

  @NonNull
  public final ImageView viewIconBtnRightIv;

  @NonNull
  public final TextView viewIconBtnTitleTv;

  private FragmentAboutBinding(@NonNull ScrollView rootView, @NonNull TextView aboutFgTestBtn,
      @NonNull TextView testInfo, @NonNull TextView tvCompanyName, @NonNull TextView tvNew,
      @NonNull TextView tvVersionName, @NonNull IconButton userBookBtn,
      @NonNull IconButton userPrivateBtn, @NonNull RelativeLayout versionBtn,
      @NonNull ImageView viewIconBtnRightIv, @NonNull TextView viewIconBtnTitleTv) {
    this.rootView = rootView;
    this.aboutFgTestBtn = aboutFgTestBtn;
    this.testInfo = testInfo;
    this.tvCompanyName = tvCompanyName;
    this.tvNew = tvNew;
    this.tvVersionName = tvVersionName;
    this.userBookBtn = userBookBtn;
    this.userPrivateBtn = userPrivateBtn;
    this.versionBtn = versionBtn;
    this.viewIconBtnRightIv = viewIconBtnRightIv;
    this.viewIconBtnTitleTv = viewIconBtnTitleTv;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach; the root then carries no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached; addView below attaches only when asked and throws if parent is
    // null.
    View root = inflater.inflate(R.layout.fragment_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAboutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before each search so the code after the block can name the view that was
      // missing.
      id = R.id.about_fg_test_btn;
      TextView aboutFgTestBtn = ViewBindings.findChildViewById(rootView, id);
      if (aboutFgTestBtn == null) {
        break missingId;
      }

      id = R.id.test_info;
      TextView testInfo = ViewBindings.findChildViewById(rootView, id);
      if (testInfo == null) {
        break missingId;
      }

      id = R.id.tv_company_name;
      TextView tvCompanyName = ViewBindings.findChildViewById(rootView, id);
      if (tvCompanyName == null) {
        break missingId;
      }

      id = R.id.tv_new;
      TextView tvNew = ViewBindings.findChildViewById(rootView, id);
      if (tvNew == null) {
        break missingId;
      }

      id = R.id.tv_version_name;
      TextView tvVersionName = ViewBindings.findChildViewById(rootView, id);
      if (tvVersionName == null) {
        break missingId;
      }

      id = R.id.user_book_btn;
      IconButton userBookBtn = ViewBindings.findChildViewById(rootView, id);
      if (userBookBtn == null) {
        break missingId;
      }

      id = R.id.user_private_btn;
      IconButton userPrivateBtn = ViewBindings.findChildViewById(rootView, id);
      if (userPrivateBtn == null) {
        break missingId;
      }

      id = R.id.version_btn;
      RelativeLayout versionBtn = ViewBindings.findChildViewById(rootView, id);
      if (versionBtn == null) {
        break missingId;
      }

      // E.g. if only view_icon_btn_right_iv is absent, eight lookups succeed, id stays at this
      // one, and the title view is never searched.
      id = R.id.view_icon_btn_right_iv;
      ImageView viewIconBtnRightIv = ViewBindings.findChildViewById(rootView, id);
      if (viewIconBtnRightIv == null) {
        break missingId;
      }

      id = R.id.view_icon_btn_title_tv;
      TextView viewIconBtnTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (viewIconBtnTitleTv == null) {
        break missingId;
      }

      // Reached only after all ten lookups succeed; a root that is not a ScrollView throws
      // ClassCastException here.
      return new FragmentAboutBinding((ScrollView) rootView, aboutFgTestBtn, testInfo, tvCompanyName,
          tvNew, tvVersionName, userBookBtn, userPrivateBtn, versionBtn, viewIconBtnRightIv,
          viewIconBtnTitleTv);
    }
    // getResourceName yields the full package:type/entry name of the missing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
