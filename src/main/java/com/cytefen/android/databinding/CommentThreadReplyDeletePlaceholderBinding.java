/*
 * Binds a row with a ConstraintLayout root that holds a reply text view, a face image and a text
 * view. inflate creates the row unattached, adds it to parent only when asked, and then binds it.
 * bind requires all three ids below the root and reports the first one missing.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;

public final class CommentThreadReplyDeletePlaceholderBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView commentReply;

  /**
   * Unlike the other comment bindings, face here is typed as ImageView, so any ImageView or
   * subclass with this id passes the lookup.
   */
  @NonNull
  public final ImageView face;

  @NonNull
  public final TextView text;

  public CommentThreadReplyDeletePlaceholderBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView commentReply, @NonNull ImageView face, @NonNull TextView text) {
    this.rootView = rootView;
    this.commentReply = commentReply;
    this.face = face;
    this.text = text;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommentThreadReplyDeletePlaceholderBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // attachToRoot false hands bind the row itself; addView attaches it afterwards when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.comment_thread_reply_delete_placeholder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommentThreadReplyDeletePlaceholderBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups run reply, face, text; the first null exits with id naming that view, and the rest
    // are not checked.
    missingId: {
      id = R.id.comment_reply;
      TextView commentReply = ViewBindings.findChildViewById(rootView, id);
      if (commentReply == null) {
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

      // The cast happens only after all three lookups succeed; a root that is not a
      // ConstraintLayout throws ClassCastException here.
      return new CommentThreadReplyDeletePlaceholderBinding((ConstraintLayout) rootView,
          commentReply, face, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
