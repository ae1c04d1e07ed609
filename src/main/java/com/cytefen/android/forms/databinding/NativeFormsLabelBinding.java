/*
 * Binds the label layout's description and label text views. Unlike the other bindings here, it
 * keeps the root as a plain View with no cast and offers no getRoot, so the layout's top element
 * may be any view type.
 */
package com.cytefen.android.forms.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.forms.R;

public final class NativeFormsLabelBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView label;

  public NativeFormsLabelBinding(@NonNull View rootView, @NonNull TextView description,
      @NonNull TextView label) {
    this.rootView = rootView;
    this.description = description;
    this.label = label;
  }

  @NonNull
  public static NativeFormsLabelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // description is checked before label, so if both are absent the message names description.
      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      // Any View root is accepted once both children are found.
      return new NativeFormsLabelBinding(rootView, description, label);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
