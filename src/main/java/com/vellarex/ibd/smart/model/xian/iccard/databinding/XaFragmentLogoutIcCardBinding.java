/*
 * Binds the xa_fragment_logout_ic_card layout, giving direct access to its root ConstraintLayout,
 * a Button, a CheckBox and a FrameLayout. Both inflate overloads funnel into bind, so every
 * instance holds all three children, and a layout missing one throws with that child's resource
 * name instead of returning a partial binding.
 */
package com.vellarex.ibd.smart.model.xian.iccard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vellarex.ibd.smart.model.xian.iccard.R;

/**
 * A view binding for the `./res/layout/xa_fragment_logout_ic_card.xml` layout.
 *
 * <p>Applications can use the {@linkplain #inflate inflation} methods to create a
 * binding object for the layout file.
 */
public final class XaFragmentLogoutIcCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final FrameLayout frameLayout;

  private XaFragmentLogoutIcCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button button, @NonNull CheckBox checkBox, @NonNull FrameLayout frameLayout) {
    this.rootView = rootView;
    this.button = button;
    this.checkBox = checkBox;
    this.frameLayout = frameLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static XaFragmentLogoutIcCardBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attach, the root keeps no layout params from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static XaFragmentLogoutIcCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; addView does so on request, and throws if parent is null.
    View root = inflater.inflate(R.layout.xa_fragment_logout_ic_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static XaFragmentLogoutIcCardBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run button, checkBox, frameLayout; id always holds the one being searched, so the
    // first absent view is the one reported and later ones are skipped.
    missingId: {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.checkBox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.frameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      // The cast assumes the root is a ConstraintLayout and throws ClassCastException otherwise.
      return new XaFragmentLogoutIcCardBinding((ConstraintLayout) rootView, button, checkBox,
          frameLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
