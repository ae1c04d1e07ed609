/*
 * Wraps the heading-field layout: two TextViews, description and heading, under a root
 * ConstraintLayout, with no error bar. inflate builds the tree, adds it to parent only when
 * requested, and calls bind. bind resolves description and then heading by id and throws
 * NullPointerException with the resource name of the first one missing.
 */
package com.cytefen.android.forms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.forms.R;

public final class NativeFormHeadingFieldBinding {
  public final ConstraintLayout rootView;

  public final TextView description;

  public final TextView heading;

  public NativeFormHeadingFieldBinding(ConstraintLayout rootView,
      TextView description, TextView heading) {
    this.rootView = rootView;
    this.description = description;
    this.heading = heading;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static NativeFormHeadingFieldBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // False keeps inflate from attaching, so it returns the layout root; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.native_form_heading_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static NativeFormHeadingFieldBinding bind(View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.heading;
      TextView heading = ViewBindings.findChildViewById(rootView, id);
      if (heading == null) {
        break missingId;
      }

      // Reached only when both TextViews are found; the cast throws ClassCastException if the root
      // is not a ConstraintLayout.
      return new NativeFormHeadingFieldBinding((ConstraintLayout) rootView, description, heading);
    }
    // When both ids are absent, only description is reported, because lookups stop at the first
    // failure.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
