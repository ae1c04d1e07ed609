/*
 * Binds the radio group field layout. inflate creates the view from
 * R.layout.native_form_radiogroup_field, and bind resolves the error bar and then the radio group
 * child by ID. The error bar child is wrapped in a NativeFormsFieldErrorBinding, and the root is
 * cast to ConstraintLayout.
 */
package com.cytefen.android.forms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.forms.R;

public final class NativeFormRadiogroupFieldBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final NativeFormsFieldErrorBinding errorBar;

  @NonNull
  public final RadioGroup radioGroup;

  public NativeFormRadiogroupFieldBinding(@NonNull ConstraintLayout rootView,
      @NonNull NativeFormsFieldErrorBinding errorBar, @NonNull RadioGroup radioGroup) {
    this.rootView = rootView;
    this.errorBar = errorBar;
    this.radioGroup = radioGroup;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeFormRadiogroupFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated against parent so it gets the right layout params, but it is not
    // attached, so bind receives the field's own root; it is attached afterwards only when asked.
    View root = inflater.inflate(R.layout.native_form_radiogroup_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativeFormRadiogroupFieldBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in order and stop at the first absent child, and id then holds that child's ID
      // for the exception.
      id = R.id.error_bar;
      View errorBar = ViewBindings.findChildViewById(rootView, id);
      if (errorBar == null) {
        break missingId;
      }
      NativeFormsFieldErrorBinding binding_errorBar = NativeFormsFieldErrorBinding.bind(errorBar);

      id = R.id.radio_group;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      return new NativeFormRadiogroupFieldBinding((ConstraintLayout) rootView, binding_errorBar,
          radioGroup);
    }
    // If both children are absent, only error_bar is reported, since its lookup comes first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
