/*
 * Wraps the contact-field layout: a TokenizedInputView, a dropdown ImageView, an
 * AutoCompleteTextView, a nested error-bar binding and a picker ConstraintLayout, all under a root
 * ConstraintLayout. inflate creates the tree, adds it to parent only when asked, and always ends
 * in bind. bind resolves the five children by id in a fixed order, wraps the error bar in its own
 * binding type, and builds the instance only when every lookup succeeds; otherwise it throws
 * NullPointerException naming the first missing id.
 */
package com.cytefen.android.forms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.forms.R;
import com.cytefen.android.tokenizedinput.TokenizedInputView;
import com.cytefen.android.ux.text.AutoCompleteTextView;

public final class NativeFormContactFieldBinding {
  public final ConstraintLayout rootView;

  public final TokenizedInputView contactsGroup;

  public final ImageView dropdownIcon;

  public final AutoCompleteTextView edit;

  public final NativeFormsFieldErrorBinding errorBar;

  public final ConstraintLayout pickerGroup;

  public NativeFormContactFieldBinding(ConstraintLayout rootView,
      TokenizedInputView contactsGroup, ImageView dropdownIcon,
      AutoCompleteTextView edit, NativeFormsFieldErrorBinding errorBar,
      ConstraintLayout pickerGroup) {
    this.rootView = rootView;
    this.contactsGroup = contactsGroup;
    this.dropdownIcon = dropdownIcon;
    this.edit = edit;
    this.errorBar = errorBar;
    this.pickerGroup = pickerGroup;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static NativeFormContactFieldBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout root from inflate; parent must then be non-null for addView
    // if attachToParent is true.
    View root = inflater.inflate(R.layout.native_form_contact_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static NativeFormContactFieldBinding bind(View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // id tracks the lookup in progress; e.g. if contacts_group and dropdown_icon are found but
      // edit is not, the break leaves id at edit's id and picker_group is never checked.
      id = R.id.contacts_group;
      TokenizedInputView contactsGroup = ViewBindings.findChildViewById(rootView, id);
      if (contactsGroup == null) {
        break missingId;
      }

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
      // The error bar is found as a plain View and wrapped in its own binding type before the
      // lookup for picker_group.
      NativeFormsFieldErrorBinding binding_errorBar = NativeFormsFieldErrorBinding.bind(errorBar);

      id = R.id.picker_group;
      // pickerGroup is a child ConstraintLayout found by id, distinct from the root
      // ConstraintLayout.
      ConstraintLayout pickerGroup = ViewBindings.findChildViewById(rootView, id);
      if (pickerGroup == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout, even when all
      // five children were found.
      return new NativeFormContactFieldBinding((ConstraintLayout) rootView, contactsGroup,
          dropdownIcon, edit, binding_errorBar, pickerGroup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
