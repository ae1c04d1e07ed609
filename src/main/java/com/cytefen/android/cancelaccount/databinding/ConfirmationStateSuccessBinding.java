/*
 * Binds the success state of the cancel-account screen: a LinearLayout root that must contain the
 * close button. bind returns an immutable holder, or throws a NullPointerException naming the
 * resource when the button cannot be found.
 */
package com.cytefen.android.cancelaccount.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.cancelaccount.R;

public final class ConfirmationStateSuccessBinding {
  public final LinearLayout rootView;

  public final Button confirmCloseButton;

  public ConfirmationStateSuccessBinding(@NonNull LinearLayout rootView,
      @NonNull Button confirmCloseButton) {
    this.rootView = rootView;
    this.confirmCloseButton = confirmCloseButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConfirmationStateSuccessBinding bind(@NonNull View rootView) {
    int id;
    // A missing button exits this block, leaving id set for the resource-name lookup below.
    missingId: {
      id = R.id.confirm_close_button;
      Button confirmCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmCloseButton == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; any other view type throws
      // ClassCastException.
      return new ConfirmationStateSuccessBinding((LinearLayout) rootView, confirmCloseButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
