/*
 * Wraps the attachments-field layout: a TextView, a LinearLayout container and a nested error-bar
 * binding under a root ConstraintLayout. inflate creates the tree, adds it to parent only when
 * asked, and hands the root to bind. bind resolves the children by id in order, wraps the
 * error-bar view in its own binding type, and throws NullPointerException with the resource name
 * of the first id it could not find.
 */
package com.cytefen.android.forms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.forms.R;

public final class NativeFormAttachmentsFieldBinding {
  public final ConstraintLayout rootView;

  public final TextView addAttachmentsButton;

  public final LinearLayout attachmentsContainer;

  public final NativeFormsFieldErrorBinding errorBar;

  public NativeFormAttachmentsFieldBinding(ConstraintLayout rootView,
      TextView addAttachmentsButton, LinearLayout attachmentsContainer,
      NativeFormsFieldErrorBinding errorBar) {
    this.rootView = rootView;
    this.addAttachmentsButton = addAttachmentsButton;
    this.attachmentsContainer = attachmentsContainer;
    this.errorBar = errorBar;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static NativeFormAttachmentsFieldBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // With attach set to false, inflate returns the inflated root instead of parent; the manual
    // addView then needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.native_form_attachments_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static NativeFormAttachmentsFieldBinding bind(View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.add_attachments_button;
      TextView addAttachmentsButton = ViewBindings.findChildViewById(rootView, id);
      if (addAttachmentsButton == null) {
        break missingId;
      }

      id = R.id.attachments_container;
      LinearLayout attachmentsContainer = ViewBindings.findChildViewById(rootView, id);
      if (attachmentsContainer == null) {
        break missingId;
      }

      id = R.id.error_bar;
      // Fetched as a plain View because it is passed to NativeFormsFieldErrorBinding.bind, which
      // supplies the typed nested binding stored in errorBar.
      View errorBar = ViewBindings.findChildViewById(rootView, id);
      if (errorBar == null) {
        break missingId;
      }
      NativeFormsFieldErrorBinding binding_errorBar = NativeFormsFieldErrorBinding.bind(errorBar);

      // Construction happens only after all three lookups succeed; the cast throws
      // ClassCastException if the root is not a ConstraintLayout.
      return new NativeFormAttachmentsFieldBinding((ConstraintLayout) rootView, addAttachmentsButton,
          attachmentsContainer, binding_errorBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
