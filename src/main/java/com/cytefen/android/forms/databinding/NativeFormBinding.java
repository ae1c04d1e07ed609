/*
 * Wraps the top-level form layout, exposing its root ConstraintLayout, the same root again as
 * controlsContainer, and nested bindings for the edit bar and the scroll view. inflate builds the
 * tree, attaches it only on request, then calls bind. bind looks up the two nested views by id,
 * wraps each in its own binding type, and throws NullPointerException naming the first id that is
 * missing.
 */
package com.cytefen.android.forms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.forms.R;

public final class NativeFormBinding {
  public final ConstraintLayout rootView;

  public final ConstraintLayout controlsContainer;

  public final NativeFormsEditBarBinding editBar;

  public final NativeFormsFormContentBinding scrollView;

  public NativeFormBinding(ConstraintLayout rootView,
      ConstraintLayout controlsContainer, NativeFormsEditBarBinding editBar,
      NativeFormsFormContentBinding scrollView) {
    this.rootView = rootView;
    this.controlsContainer = controlsContainer;
    this.editBar = editBar;
    this.scrollView = scrollView;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static NativeFormBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout root itself; parent must be non-null if
    // attachToParent is true, since addView is called on it.
    View root = inflater.inflate(R.layout.native_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static NativeFormBinding bind(View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The root itself serves as controlsContainer, so no lookup is made for it and it can never
      // be the reported missing id; controlsContainer and rootView end up as the same object.
      ConstraintLayout controlsContainer = (ConstraintLayout) rootView;

      id = R.id.edit_bar;
      View editBar = ViewBindings.findChildViewById(rootView, id);
      if (editBar == null) {
        break missingId;
      }
      NativeFormsEditBarBinding binding_editBar = NativeFormsEditBarBinding.bind(editBar);

      // If edit_bar is found but scroll_view is not, id holds scroll_view's id at the break and
      // the message names it.
      id = R.id.scroll_view;
      View scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }
      NativeFormsFormContentBinding binding_scrollView = NativeFormsFormContentBinding.bind(scrollView);

      return new NativeFormBinding((ConstraintLayout) rootView, controlsContainer, binding_editBar,
          binding_scrollView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
