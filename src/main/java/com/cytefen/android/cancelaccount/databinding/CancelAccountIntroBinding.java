/*
 * Binds the intro section of the cancel-account screen: one required button inside a LinearLayout.
 * bind looks up the button by id under the given root and wraps both views in an immutable holder.
 * If the button is absent, it throws a NullPointerException that names the missing resource.
 */
package com.cytefen.android.cancelaccount.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.cancelaccount.R;

public final class CancelAccountIntroBinding {
  public final LinearLayout rootView;

  public final Button cancelAccountButton;

  public final LinearLayout cancelAccountIntro;

  public CancelAccountIntroBinding(@NonNull LinearLayout rootView, @NonNull Button cancelAccountButton,
      @NonNull LinearLayout cancelAccountIntro) {
    this.rootView = rootView;
    this.cancelAccountButton = cancelAccountButton;
    this.cancelAccountIntro = cancelAccountIntro;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CancelAccountIntroBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks out of this block with id still holding the id that was not found.
    // The code after the block uses that id to build the error message.
    missingId: {
      id = R.id.cancel_account_button;
      Button cancelAccountButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelAccountButton == null) {
        break missingId;
      }

      // The root view is cast to LinearLayout, so a root of any other type throws
      // ClassCastException. The same object is stored as both rootView and cancelAccountIntro.
      LinearLayout cancelAccountIntro = (LinearLayout) rootView;
      return new CancelAccountIntroBinding(cancelAccountIntro, cancelAccountButton, cancelAccountIntro);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
