/*
 * Holds direct references to the views of the picklist field layout so callers can reach them
 * without repeated lookups. inflate builds the layout from R.layout.native_form_picklist_field and
 * passes its root to bind. bind finds each required child by ID, wraps the error bar child in its
 * own NativeFormsFieldErrorBinding, and throws if any child is absent. The root is cast to
 * ConstraintLayout, so the layout's top element must be one.
 */
package com.cytefen.android.forms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.forms.R;
import com.cytefen.android.ux.text.AutoCompleteTextView;

public final class NativeFormPicklistFieldBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView dropdownIcon;

  @NonNull
  public final AutoCompleteTextView edit;

  @NonNull
  public final NativeFormsFieldErrorBinding errorBar;

  @NonNull
  public final ConstraintLayout pickerGroup;

  public NativeFormPicklistFieldBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView dropdownIcon, @NonNull AutoCompleteTextView edit,
      @NonNull NativeFormsFieldErrorBinding errorBar, @NonNull ConstraintLayout pickerGroup) {
    this.rootView = rootView;
    this.dropdownIcon = dropdownIcon;
    this.edit = edit;
    this.errorBar = errorBar;
    this.pickerGroup = pickerGroup;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeFormPicklistFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated against parent without attaching it, so the returned root is the field
    // itself and not the parent, which bind needs; when attachToParent is true, parent must be
    // non-null because addView is called on it.
    View root = inflater.inflate(R.layout.native_form_picklist_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativeFormPicklistFieldBinding bind(@NonNull View rootView) {
    // id is declared outside the labelled block so that, after any break, it still holds the ID of
    // the lookup that failed, for use in the message below.
    int id;
    missingId: {
      id = R.id.dropdown_icon;
      ImageView dropdownIcon = ViewBindings.findChildViewById(rootView, id);
      if (dropdownIcon == null) {
        break missingId;
      }

      id = R.id.edit;
      AutoCompleteTextView edit = ViewBindings.findChildViewById(rootView, id);
      if (edit == null) {
        break missingId;
      }

      id = R.id.error_bar;
      View errorBar = ViewBindings.findChildViewById(rootView, id);
      if (errorBar == null) {
        break missingId;
      }
      // The error bar is bound as a nested binding, which throws on its own if its
      // error_message_text child is absent.
      NativeFormsFieldErrorBinding binding_errorBar = NativeFormsFieldErrorBinding.bind(errorBar);

      id = R.id.picker_group;
      ConstraintLayout pickerGroup = ViewBindings.findChildViewById(rootView, id);
      if (pickerGroup == null) {
        break missingId;
      }

      return new NativeFormPicklistFieldBinding((ConstraintLayout) rootView, dropdownIcon, edit,
          binding_errorBar, pickerGroup);
    }
    // This is reached only through a break. getResourceName turns the numeric ID into its full
    // resource name, so a missing picker_group is reported by name rather than as a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
