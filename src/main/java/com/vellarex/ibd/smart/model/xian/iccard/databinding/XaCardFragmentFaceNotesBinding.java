/*
 * Binds the xa_card_fragment_face_notes layout, a ConstraintLayout root with a RefreshRecyclerView
 * and a TextView below it, to final fields. Inflation always ends in bind, which resolves both
 * children by id and constructs the binding only when both are present. Otherwise it throws a
 * NullPointerException with the missing id's resource name.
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

import com.vellarex.ibd.base.model.weidget.RefreshRecyclerView;
import com.vellarex.ibd.smart.model.xian.iccard.R;

public final class XaCardFragmentFaceNotesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RefreshRecyclerView ll1;

  @NonNull
  public final TextView tv;

  private XaCardFragmentFaceNotesBinding(@NonNull ConstraintLayout rootView,
      @NonNull RefreshRecyclerView ll1, @NonNull TextView tv) {
    this.rootView = rootView;
    this.ll1 = ll1;
    this.tv = tv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static XaCardFragmentFaceNotesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static XaCardFragmentFaceNotesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the result is the layout root, not parent; attaching is done by hand
    // below and needs a non-null parent.
    View root = inflater.inflate(R.layout.xa_card_fragment_face_notes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static XaCardFragmentFaceNotesBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; on the first missing one, id holds its resource id.
    int id;
    missingId: {
      // Looked up before R.id.tv, so this id is the one reported when both are missing.
      id = R.id.ll1;
      RefreshRecyclerView ll1 = ViewBindings.findChildViewById(rootView, id);
      if (ll1 == null) {
        break missingId;
      }

      id = R.id.tv;
      TextView tv = ViewBindings.findChildViewById(rootView, id);
      if (tv == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new XaCardFragmentFaceNotesBinding((ConstraintLayout) rootView, ll1, tv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
