/*
 * Binds a layout whose root is a ConstraintLayout containing one TextView with the id newLine.
 * inflate creates it unattached, adds it to parent only on request, and then binds it; bind throws
 * a NullPointerException naming newLine when that view is absent.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;

public final class CommentThreadNewLineBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView newLine;

  public CommentThreadNewLineBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView newLine) {
    this.rootView = rootView;
    this.newLine = newLine;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommentThreadNewLineBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the inflated root rather than parent, which is what bind must
    // receive.
    View root = inflater.inflate(R.layout.comment_thread_new_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommentThreadNewLineBinding bind(@NonNull View rootView) {
    // findChildViewById searches below rootView, so the root itself cannot serve as the newLine
    // view.
    TextView newLine = ViewBindings.findChildViewById(rootView, R.id.newLine);
    // With a single lookup the id is used directly, and no labeled block is needed to remember
    // which view failed.
    if (newLine == null) {
      String missingId = rootView.getResources().getResourceName(R.id.newLine);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast follows the lookup, so a non-ConstraintLayout root fails with ClassCastException
    // even when newLine is present.
    return new CommentThreadNewLineBinding((ConstraintLayout) rootView, newLine);
  }
}
