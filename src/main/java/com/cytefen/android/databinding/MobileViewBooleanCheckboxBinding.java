/*
 * Binds a FrameLayout root to its one required TextView, checkbox_text. The class offers only
 * bind, so the tree must be inflated elsewhere, and the root can be reached only through the
 * public rootView field.
 */
package com.cytefen.android.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;

public final class MobileViewBooleanCheckboxBinding {

  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TextView checkboxText;

  public MobileViewBooleanCheckboxBinding(@NonNull FrameLayout rootView,
      @NonNull TextView checkboxText) {
    this.rootView = rootView;
    this.checkboxText = checkboxText;
  }

  @NonNull
  public static MobileViewBooleanCheckboxBinding bind(@NonNull View rootView) {

    TextView checkboxText = ViewBindings.findChildViewById(rootView, R.id.checkbox_text);
    if (checkboxText == null) {
      String missingId = rootView.getResources().getResourceName(R.id.checkbox_text);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // A missing checkbox_text throws before this cast is reached, so a root of the wrong type is
    // reported only once the text view has been found.
    return new MobileViewBooleanCheckboxBinding((FrameLayout) rootView, checkboxText);
  }
}
