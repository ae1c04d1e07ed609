/*
 * Wraps the data-field layout: a nested error-bar binding, a TextInputLayout, a percent TextView,
 * a SelectionListenableEditText and a Guideline, under a root ConstraintLayout that is also
 * exposed as nativeFormDataFieldLayout. inflate creates the tree, attaches it only on request, and
 * passes the root to bind. bind looks up five children by id in a fixed order, takes the root
 * itself for the layout field, and throws NullPointerException naming the first id it cannot find.
 */
package com.cytefen.android.forms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.cytefen.android.forms.R;
import com.cytefen.android.ux.text.SelectionListenableEditText;

public final class NativeFormDataFieldBinding {
  public final ConstraintLayout rootView;

  public final NativeFormsFieldErrorBinding errorBar;

  public final TextInputLayout inputLayout;

  /**
   * Holds the same object as rootView, since bind assigns the root to both.
   */
  public final ConstraintLayout nativeFormDataFieldLayout;

  public final TextView percent;

  public final SelectionListenableEditText text;

  public final Guideline verticalHalfwayGuideline;

  public NativeFormDataFieldBinding(ConstraintLayout rootView,
      NativeFormsFieldErrorBinding errorBar, TextInputLayout inputLayout,
      ConstraintLayout nativeFormDataFieldLayout, TextView percent,
      SelectionListenableEditText text, Guideline verticalHalfwayGuideline) {
    this.rootView = rootView;
    this.errorBar = errorBar;
    this.inputLayout = inputLayout;
    this.nativeFormDataFieldLayout = nativeFormDataFieldLayout;
    this.percent = percent;
    this.text = text;
    this.verticalHalfwayGuideline = verticalHalfwayGuideline;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static NativeFormDataFieldBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout root, not parent; the addView below then
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.native_form_data_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static NativeFormDataFieldBinding bind(View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.error_bar;
      View errorBar = ViewBindings.findChildViewById(rootView, id);
      if (errorBar == null) {
        break missingId;
      }
      NativeFormsFieldErrorBinding binding_errorBar = NativeFormsFieldErrorBinding.bind(errorBar);

      // If error_bar is present but input_layout is not, id holds input_layout's id at the break
      // and the message names it.
      id = R.id.input_layout;
      TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      // The root itself is this layout, so no lookup is made and it can never be the reported
      // missing id; the cast throws ClassCastException if the root is not a ConstraintLayout.
      ConstraintLayout nativeFormDataFieldLayout = (ConstraintLayout) rootView;

      id = R.id.percent;
      TextView percent = ViewBindings.findChildViewById(rootView, id);
      if (percent == null) {
        break missingId;
      }

      id = R.id.text;
      SelectionListenableEditText text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.vertical_halfway_guideline;
      // The Guideline must be present as a child view like the others; if it alone is missing,
      // bind still fails and names vertical_halfway_guideline.
      Guideline verticalHalfwayGuideline = ViewBindings.findChildViewById(rootView, id);
      if (verticalHalfwayGuideline == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed.
      return new NativeFormDataFieldBinding((ConstraintLayout) rootView, binding_errorBar,
          inputLayout, nativeFormDataFieldLayout, percent, text, verticalHalfwayGuideline);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
