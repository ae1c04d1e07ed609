/*
 * Wraps the placeholder shown for a deleted thread starter: a reply toggle text, a face image and
 * a text view under a ConstraintLayout root. inflate creates the layout and passes it to bind.
 * bind requires all three children, checking comment_show_reply, face and text in that order, and
 * throws with the resource name of the first one it cannot find.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;

public final class CommentThreadStarterDeletePlaceholderBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView commentShowReply;

  /**
   * An ImageView in this layout, not the FaceView used for the same id in the reply row.
   */
  @NonNull
  public final ImageView face;

  @NonNull
  public final TextView text;

  public CommentThreadStarterDeletePlaceholderBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView commentShowReply, @NonNull ImageView face, @NonNull TextView text) {
    this.rootView = rootView;
    this.commentShowReply = commentShowReply;
    this.face = face;
    this.text = text;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommentThreadStarterDeletePlaceholderBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and then adds the view by hand when asked, which requires a
    // non-null parent in that case.
    View root = inflater.inflate(R.layout.comment_thread_starter_delete_placeholder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommentThreadStarterDeletePlaceholderBinding bind(@NonNull View rootView) {
    // id keeps the last id tried. If face and text are both absent, the message names face,
    // because text is never reached.
    int id;
    missingId: {
      id = R.id.comment_show_reply;
      TextView commentShowReply = ViewBindings.findChildViewById(rootView, id);
      if (commentShowReply == null) {
        break missingId;
      }

      id = R.id.face;
      ImageView face = ViewBindings.findChildViewById(rootView, id);
      if (face == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout. The cast runs only after all three lookups pass.
      return new CommentThreadStarterDeletePlaceholderBinding((ConstraintLayout) rootView,
          commentShowReply, face, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
