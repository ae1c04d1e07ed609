/*
 * Wraps the boolean-field layout: a CheckBox and a nested error-bar binding under a root
 * ConstraintLayout. inflate creates the tree, adds it to parent only when asked, and always
 * finishes through bind. bind looks up checkbox and then error_bar, and throws
 * NullPointerException with the resource name of the first one it cannot find.
 */
package com.cytefen.android.forms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.forms.R;

public final class NativeFormBooleanFieldBinding {
  public final ConstraintLayout rootView;

  public final CheckBox checkbox;

  public final NativeFormsFieldErrorBinding errorBar;

  public NativeFormBooleanFieldBinding(ConstraintLayout rootView,
      CheckBox checkbox, NativeFormsFieldErrorBinding errorBar) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.errorBar = errorBar;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static NativeFormBooleanFieldBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // False keeps inflate from attaching, so it returns the layout root; the addView below then
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.native_form_boolean_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static NativeFormBooleanFieldBinding bind(View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.checkbox;
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.error_bar;
      View errorBar = ViewBindings.findChildViewById(rootView, id);
      if (errorBar == null) {
        break missingId;
      }
      // The error bar is found as a plain View and wrapped by its own binding type before being
      // stored.
      NativeFormsFieldErrorBinding binding_errorBar = NativeFormsFieldErrorBinding.bind(errorBar);

      return new NativeFormBooleanFieldBinding((ConstraintLayout) rootView, checkbox,
          binding_errorBar);
    }
    // id still holds the failing lookup's id here, e.g. error_bar's when the checkbox was found
    // but the error bar was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
