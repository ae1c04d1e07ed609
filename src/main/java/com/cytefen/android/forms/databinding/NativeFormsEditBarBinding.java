/*
 * Wraps the views of the edit bar layout. Only bind is offered, so the view must already exist
 * before this class is used. bind checks the border, barcode and location children in that order
 * and throws naming the first absent ID. editBar and rootView refer to the same object, because
 * the bar is the root itself.
 */
package com.cytefen.android.forms.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.forms.R;

public final class NativeFormsEditBarBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final View border;

  @NonNull
  public final ConstraintLayout editBar;

  @NonNull
  public final ImageView editBarBarcode;

  @NonNull
  public final ImageView editBarLocation;

  public NativeFormsEditBarBinding(@NonNull ConstraintLayout rootView, @NonNull View border,
      @NonNull ConstraintLayout editBar, @NonNull ImageView editBarBarcode,
      @NonNull ImageView editBarLocation) {
    this.rootView = rootView;
    this.border = border;
    this.editBar = editBar;
    this.editBarBarcode = editBarBarcode;
    this.editBarLocation = editBarLocation;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeFormsEditBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // border is checked before the root is cast, so a missing border is reported by name even
      // when the root is not a ConstraintLayout.
      id = R.id.border;
      View border = ViewBindings.findChildViewById(rootView, id);
      if (border == null) {
        break missingId;
      }

      // The edit bar is the root view itself.
      ConstraintLayout editBar = (ConstraintLayout) rootView;

      id = R.id.edit_bar_barcode;
      ImageView editBarBarcode = ViewBindings.findChildViewById(rootView, id);
      if (editBarBarcode == null) {
        break missingId;
      }

      // The location icon is checked last, so it is reported only when border and barcode are both
      // present.
      id = R.id.edit_bar_location;
      ImageView editBarLocation = ViewBindings.findChildViewById(rootView, id);
      if (editBarLocation == null) {
        break missingId;
      }

      return new NativeFormsEditBarBinding((ConstraintLayout) rootView, border, editBar,
          editBarBarcode, editBarLocation);
    }
    // id names the child whose lookup returned null, and getResourceName gives its full name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
