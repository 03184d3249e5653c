/*
 * Wraps the xa_card_fragment_face layout, whose root must be a ConstraintLayout, and exposes its
 * two LeftIconButton children as final fields. Either inflate overload inflates detached,
 * optionally adds the root to parent, and calls bind. bind looks up both buttons and builds the
 * binding only if both exist; otherwise it throws a NullPointerException naming the missing id.
 */
package com.vellarex.ibd.smart.model.xian.iccard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vellarex.ibd.base.model.weidget.LeftIconButton;
import com.vellarex.ibd.smart.model.xian.iccard.R;

public final class XaCardFragmentFaceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LeftIconButton lbBtnCloseFace;

  @NonNull
  public final LeftIconButton lbBtnFaceNotes;

  /**
   * The two parameters share a type, so swapping them in bind would still compile; the close
   * button comes first in both places.
   */
  private XaCardFragmentFaceBinding(@NonNull ConstraintLayout rootView,
      @NonNull LeftIconButton lbBtnCloseFace, @NonNull LeftIconButton lbBtnFaceNotes) {
    this.rootView = rootView;
    this.lbBtnCloseFace = lbBtnCloseFace;
    this.lbBtnFaceNotes = lbBtnFaceNotes;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static XaCardFragmentFaceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static XaCardFragmentFaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root bind needs; parent, if
    // non-null, only supplies LayoutParams, and it must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.xa_card_fragment_face, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static XaCardFragmentFaceBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; on the first missing one, id holds its resource id.
    int id;
    missingId: {
      // Checked first, so if both buttons are missing only lb_btn_close_face is named.
      id = R.id.lb_btn_close_face;
      LeftIconButton lbBtnCloseFace = ViewBindings.findChildViewById(rootView, id);
      if (lbBtnCloseFace == null) {
        break missingId;
      }

      id = R.id.lb_btn_face_notes;
      LeftIconButton lbBtnFaceNotes = ViewBindings.findChildViewById(rootView, id);
      if (lbBtnFaceNotes == null) {
        break missingId;
      }

      return new XaCardFragmentFaceBinding((ConstraintLayout) rootView, lbBtnCloseFace,
          lbBtnFaceNotes);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
