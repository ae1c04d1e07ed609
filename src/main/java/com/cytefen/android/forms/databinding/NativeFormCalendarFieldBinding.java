/*
 * Wraps the calendar-field layout: a TextView bound as dateButton and a nested error-bar binding,
 * both under a root ConstraintLayout. inflate builds the tree, attaches it only if asked, and
 * passes the root to bind. bind resolves date_button and then error_bar by id, wraps the error bar
 * in its own binding type, and throws NullPointerException naming the first id that is missing.
 */
package com.cytefen.android.forms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.forms.R;

public final class NativeFormCalendarFieldBinding {
  public final ConstraintLayout rootView;

  public final TextView dateButton;

  public final NativeFormsFieldErrorBinding errorBar;

  public NativeFormCalendarFieldBinding(ConstraintLayout rootView,
      TextView dateButton, NativeFormsFieldErrorBinding errorBar) {
    this.rootView = rootView;
    this.dateButton = dateButton;
    this.errorBar = errorBar;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static NativeFormCalendarFieldBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the layout root rather than parent; parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.native_form_calendar_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static NativeFormCalendarFieldBinding bind(View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.date_button;
      TextView dateButton = ViewBindings.findChildViewById(rootView, id);
      if (dateButton == null) {
        break missingId;
      }

      id = R.id.error_bar;
      View errorBar = ViewBindings.findChildViewById(rootView, id);
      if (errorBar == null) {
        break missingId;
      }
      // The plain error-bar view is turned into its nested binding before the instance is built.
      NativeFormsFieldErrorBinding binding_errorBar = NativeFormsFieldErrorBinding.bind(errorBar);

      // Reached only when both lookups succeed; a root that is not a ConstraintLayout fails here
      // with ClassCastException.
      return new NativeFormCalendarFieldBinding((ConstraintLayout) rootView, dateButton,
          binding_errorBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
