/*
 * Wraps a view whose only required child is a CellView with ID mobile_text_field, found by bind
 * without inflating anything; the root may be any View.
 */
package com.cytefen.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;
import com.cytefen.android.cellview.CellView;

public final class MobileViewFieldTextnumberBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final CellView mobileTextField;

  public MobileViewFieldTextnumberBinding(@NonNull View rootView,
      @NonNull CellView mobileTextField) {
    this.rootView = rootView;
    this.mobileTextField = mobileTextField;
  }

  /**
   * Returns a binding when the CellView is present; a missing ID throws NullPointerException
   * naming it, and a view with that ID but another class throws ClassCastException.
   */
  @NonNull
  public static MobileViewFieldTextnumberBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.mobile_text_field;
      CellView mobileTextField = ViewBindings.findChildViewById(rootView, id);
      if (mobileTextField == null) {
        break missingId;
      }

      return new MobileViewFieldTextnumberBinding(rootView, mobileTextField);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
