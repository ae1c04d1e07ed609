/*
 * Builds a typed holder for the bottom-sheet layout by inflating it or by wrapping an already
 * inflated view, then finding six required child views by ID. Callers use inflate or bind and then
 * read the public final fields or getRoot; the constructor only stores references. Lookup stops at
 * the first absent child and throws, so a returned instance always has every field set.
 */
package com.cytefen.android.ux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.cytefen.android.ux.R;

public final class BottomSheetGenericBinding {
  @NonNull
  public final NestedScrollView rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final MaterialButton done;

  @NonNull
  public final ConstraintLayout parentContainer;

  @NonNull
  public final View separator;

  @NonNull
  public final TextView title;

  @NonNull
  public final Barrier titleBarrier;

  public BottomSheetGenericBinding(@NonNull NestedScrollView rootView,
      @NonNull LinearLayout container, @NonNull MaterialButton done,
      @NonNull ConstraintLayout parentContainer, @NonNull View separator, @NonNull TextView title,
      @NonNull Barrier titleBarrier) {
    this.rootView = rootView;
    this.container = container;
    this.done = done;
    this.parentContainer = parentContainer;
    this.separator = separator;
    this.title = title;
    this.titleBarrier = titleBarrier;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetGenericBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the parent's layout parameters without attaching, so
    // attaching is left to the explicit addView below and bind receives the same root in both
    // cases.
    View root = inflater.inflate(R.layout.bottom_sheet_generic, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetGenericBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup, so after any break it still holds the ID of the child
    // that was not found.
    int id;
    missingId: {
      // Lookups run in this fixed order and stop at the first absent view, so only one ID is
      // reported even when several are missing.
      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.done;
      MaterialButton done = ViewBindings.findChildViewById(rootView, id);
      if (done == null) {
        break missingId;
      }

      id = R.id.parent_container;
      ConstraintLayout parentContainer = ViewBindings.findChildViewById(rootView, id);
      if (parentContainer == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_barrier;
      Barrier titleBarrier = ViewBindings.findChildViewById(rootView, id);
      if (titleBarrier == null) {
        break missingId;
      }

      // The root itself is cast rather than looked up, so bind also requires a NestedScrollView
      // root; another type throws ClassCastException only after all six children were found.
      return new BottomSheetGenericBinding((NestedScrollView) rootView, container, done,
          parentContainer, separator, title, titleBarrier);
    }
    // Reached only through a break; getResourceName gives the full name in package:type/entry form
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
