/*
 * Binds the field error layout, whose root must be a LinearLayout holding a TextView with ID
 * error_message_text. The picklist and radio group bindings call bind on their error_bar child, so
 * a missing message text there makes their bind throw too.
 */
package com.cytefen.android.forms.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.forms.R;

public final class NativeFormsFieldErrorBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView errorMessageText;

  public NativeFormsFieldErrorBinding(@NonNull LinearLayout rootView,
      @NonNull TextView errorMessageText) {
    this.rootView = rootView;
    this.errorMessageText = errorMessageText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeFormsFieldErrorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.error_message_text;
      TextView errorMessageText = ViewBindings.findChildViewById(rootView, id);
      if (errorMessageText == null) {
        break missingId;
      }

      return new NativeFormsFieldErrorBinding((LinearLayout) rootView, errorMessageText);
    }
    // With a single lookup, id always names error_message_text when this line runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
