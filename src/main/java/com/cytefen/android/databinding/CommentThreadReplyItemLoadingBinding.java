/*
 * Wraps the placeholder row shown while a reply loads: a face view and six line views, all typed
 * as plain View, so callers get no widget-specific methods from them. inflate builds the layout
 * and hands it to bind. bind finds each child by id and throws naming the first one absent. On
 * success, every field refers to a view inside rootView.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;

public final class CommentThreadReplyItemLoadingBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * A plain View here, while the same id is bound as a FaceView in CommentThreadReplyItemBinding.
   * Code that handles both layouts cannot assume the type.
   */
  @NonNull
  public final View face;

  @NonNull
  public final View firstLine;

  @NonNull
  public final View fiveLine;

  @NonNull
  public final View fourLine;

  @NonNull
  public final View secondLine;

  @NonNull
  public final View sixLine;

  @NonNull
  public final View thirdLine;

  /**
   * The parameters follow alphabetical name order (five, four, second, six, third), not line
   * number order. Since all are View, passing them by line number would swap fields without any
   * compile error.
   */
  public CommentThreadReplyItemLoadingBinding(@NonNull ConstraintLayout rootView,
      @NonNull View face, @NonNull View firstLine, @NonNull View fiveLine, @NonNull View fourLine,
      @NonNull View secondLine, @NonNull View sixLine, @NonNull View thirdLine) {
    this.rootView = rootView;
    this.face = face;
    this.firstLine = firstLine;
    this.fiveLine = fiveLine;
    this.fourLine = fourLine;
    this.secondLine = secondLine;
    this.sixLine = sixLine;
    this.thirdLine = thirdLine;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommentThreadReplyItemLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attachToParent as true needs a non-null parent. Attaching is done by addView after
    // inflation so that bind sees the final tree.
    View root = inflater.inflate(R.layout.comment_thread_reply_item_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommentThreadReplyItemLoadingBinding bind(@NonNull View rootView) {
    // Lookups run in that same alphabetical order. With both five_line and second_line absent, the
    // exception names five_line.
    int id;
    missingId: {
      id = R.id.face;
      View face = ViewBindings.findChildViewById(rootView, id);
      if (face == null) {
        break missingId;
      }

      id = R.id.first_line;
      View firstLine = ViewBindings.findChildViewById(rootView, id);
      if (firstLine == null) {
        break missingId;
      }

      id = R.id.five_line;
      View fiveLine = ViewBindings.findChildViewById(rootView, id);
      if (fiveLine == null) {
        break missingId;
      }

      id = R.id.four_line;
      View fourLine = ViewBindings.findChildViewById(rootView, id);
      if (fourLine == null) {
        break missingId;
      }

      id = R.id.second_line;
      View secondLine = ViewBindings.findChildViewById(rootView, id);
      if (secondLine == null) {
        break missingId;
      }

      id = R.id.six_line;
      View sixLine = ViewBindings.findChildViewById(rootView, id);
      if (sixLine == null) {
        break missingId;
      }

      id = R.id.third_line;
      View thirdLine = ViewBindings.findChildViewById(rootView, id);
      if (thirdLine == null) {
        break missingId;
      }

      // The cast happens after all seven lookups, so a root of the wrong type fails here with a
      // ClassCastException.
      return new CommentThreadReplyItemLoadingBinding((ConstraintLayout) rootView, face, firstLine,
          fiveLine, fourLine, secondLine, sixLine, thirdLine);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
