/*
 * Binds the user_fragment_edit_passenger layout, a LinearLayout root holding two Buttons and four
 * CanClearEditTextView fields. Both inflate overloads route through bind, which looks each child
 * up by id and builds the binding only when all six are present. Because the constructor is
 * private and takes every view, a binding never exists with a field unset, and a missing view
 * surfaces as a NullPointerException naming it.
 */
package com.vellarex.user.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vellarex.ibd.base.model.weidget.CanClearEditTextView;
import com.vellarex.user.R;

/**
 * A view binding for the `./res/layout/user_fragment_edit_passenger.xml` layout.
 *
 * <p>Applications can use the {@linkplain #inflate inflation} methods to create a
 * binding object for the layout file.
 */
public final class UserFragmentEditPassengerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnDelete;

  @NonNull
  public final Button btnSubmit;

  /**
   * Typed as the project's CanClearEditTextView, so the view with this id must be that widget or
   * the lookup's implicit cast throws ClassCastException.
   */
  @NonNull
  public final CanClearEditTextView cdtUserAddress;

  @NonNull
  public final CanClearEditTextView cdtUserIdCard;

  @NonNull
  public final CanClearEditTextView cdtUserName;

  @NonNull
  public final CanClearEditTextView cdtUserPhone;

  private UserFragmentEditPassengerBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnDelete, @NonNull Button btnSubmit,
      @NonNull CanClearEditTextView cdtUserAddress, @NonNull CanClearEditTextView cdtUserIdCard,
      @NonNull CanClearEditTextView cdtUserName, @NonNull CanClearEditTextView cdtUserPhone) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.btnSubmit = btnSubmit;
    this.cdtUserAddress = cdtUserAddress;
    this.cdtUserIdCard = cdtUserIdCard;
    this.cdtUserName = cdtUserName;
    this.cdtUserPhone = cdtUserPhone;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserFragmentEditPassengerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the root is built without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserFragmentEditPassengerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the parent still supplies layout params; addView attaches on request
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.user_fragment_edit_passenger, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserFragmentEditPassengerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Buttons are checked before the four text fields; e.g. if btn_submit is missing, btn_delete
      // is found, id becomes btn_submit, the block exits, and none of the cdt_ views are searched.
      id = R.id.btn_delete;
      Button btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btn_submit;
      Button btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.cdt_user_address;
      CanClearEditTextView cdtUserAddress = ViewBindings.findChildViewById(rootView, id);
      if (cdtUserAddress == null) {
        break missingId;
      }

      id = R.id.cdt_user_id_card;
      CanClearEditTextView cdtUserIdCard = ViewBindings.findChildViewById(rootView, id);
      if (cdtUserIdCard == null) {
        break missingId;
      }

      id = R.id.cdt_user_name;
      CanClearEditTextView cdtUserName = ViewBindings.findChildViewById(rootView, id);
      if (cdtUserName == null) {
        break missingId;
      }

      id = R.id.cdt_user_phone;
      CanClearEditTextView cdtUserPhone = ViewBindings.findChildViewById(rootView, id);
      if (cdtUserPhone == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root and throws ClassCastException for any other type.
      return new UserFragmentEditPassengerBinding((LinearLayout) rootView, btnDelete, btnSubmit,
          cdtUserAddress, cdtUserIdCard, cdtUserName, cdtUserPhone);
    }
    // Converts the recorded id into its resource name so the exception message identifies the
    // absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
