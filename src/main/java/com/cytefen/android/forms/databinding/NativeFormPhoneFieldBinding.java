/*
 * Wraps the phone-field layout: a nested error-bar binding, a TextInputLayout, a Spinner bound as
 * phoneRegion and a SelectionListenableEditText, under a root ConstraintLayout. inflate creates
 * the view tree, attaches it only when asked, and always finishes through bind. bind looks up the
 * four children by id in a fixed order, wraps the error bar in its own binding type, and builds
 * the instance only if every lookup succeeds; otherwise it throws NullPointerException naming the
 * first missing id.
 */
package com.cytefen.android.forms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.cytefen.android.forms.R;
import com.cytefen.android.ux.text.SelectionListenableEditText;

public final class NativeFormPhoneFieldBinding {
  public final ConstraintLayout rootView;

  public final NativeFormsFieldErrorBinding errorBar;

  public final TextInputLayout inputLayout;

  public final Spinner phoneRegion;

  public final SelectionListenableEditText text;

  public NativeFormPhoneFieldBinding(ConstraintLayout rootView,
      NativeFormsFieldErrorBinding errorBar, TextInputLayout inputLayout,
      Spinner phoneRegion, SelectionListenableEditText text) {
    this.rootView = rootView;
    this.errorBar = errorBar;
    this.inputLayout = inputLayout;
    this.phoneRegion = phoneRegion;
    this.text = text;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static NativeFormPhoneFieldBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout root rather than parent; addView below needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.native_form_phone_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static NativeFormPhoneFieldBinding bind(View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.error_bar;
      View errorBar = ViewBindings.findChildViewById(rootView, id);
      if (errorBar == null) {
        break missingId;
      }
      // The plain error-bar view is wrapped in its nested binding before the remaining lookups
      // run.
      NativeFormsFieldErrorBinding binding_errorBar = NativeFormsFieldErrorBinding.bind(errorBar);

      id = R.id.input_layout;
      TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      id = R.id.phone_region;
      // If error_bar and input_layout are found but phone_region is not, the break leaves id at
      // phone_region's id and text is never checked.
      Spinner phoneRegion = ViewBindings.findChildViewById(rootView, id);
      if (phoneRegion == null) {
        break missingId;
      }

      id = R.id.text;
      SelectionListenableEditText text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout, even when all
      // four children were found.
      return new NativeFormPhoneFieldBinding((ConstraintLayout) rootView, binding_errorBar,
          inputLayout, phoneRegion, text);
    }
    // getResourceName maps the numeric id held at the break back to its full resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
