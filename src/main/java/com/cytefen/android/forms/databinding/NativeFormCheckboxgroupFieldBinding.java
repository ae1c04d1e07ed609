/*
 * Wraps the checkbox-group field layout: a LinearLayout bound as checkboxGroup and a nested
 * error-bar binding under a root ConstraintLayout. inflate creates the tree, adds it to parent
 * only when requested, and then calls bind. bind searches for checkbox_group and then error_bar,
 * wraps the latter in its own binding type, and throws NullPointerException with the resource name
 * of the first id that is not found.
 */
package com.cytefen.android.forms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.forms.R;

public final class NativeFormCheckboxgroupFieldBinding {
  public final ConstraintLayout rootView;

  public final LinearLayout checkboxGroup;

  public final NativeFormsFieldErrorBinding errorBar;

  public NativeFormCheckboxgroupFieldBinding(ConstraintLayout rootView,
      LinearLayout checkboxGroup, NativeFormsFieldErrorBinding errorBar) {
    this.rootView = rootView;
    this.checkboxGroup = checkboxGroup;
    this.errorBar = errorBar;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static NativeFormCheckboxgroupFieldBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // With attach false, inflate returns the inflated root instead of parent; addView below needs
    // parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.native_form_checkboxgroup_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static NativeFormCheckboxgroupFieldBinding bind(View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Only the LinearLayout itself is looked up; any views inside it are not bound here.
      id = R.id.checkbox_group;
      LinearLayout checkboxGroup = ViewBindings.findChildViewById(rootView, id);
      if (checkboxGroup == null) {
        break missingId;
      }

      id = R.id.error_bar;
      View errorBar = ViewBindings.findChildViewById(rootView, id);
      if (errorBar == null) {
        break missingId;
      }
      NativeFormsFieldErrorBinding binding_errorBar = NativeFormsFieldErrorBinding.bind(errorBar);

      return new NativeFormCheckboxgroupFieldBinding((ConstraintLayout) rootView, checkboxGroup,
          binding_errorBar);
    }
    // If both ids were missing, only checkbox_group is reported, because the lookups stop at the
    // first failure.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
