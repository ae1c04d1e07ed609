/*
 * Binds the error variant of a comment thread row: a ConstraintLayout root with a holder, a text
 * view, a contact name and a face. inflate builds the row unattached and adds it to parent only on
 * request before binding it. bind requires all four ids below the root and reports the first
 * missing one by its resource name.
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
import com.cytefen.android.contacts.views.FaceView;

public final class CommentThreadItemErrorBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView commentHolder;

  @NonNull
  public final TextView commentText;

  @NonNull
  public final TextView contactName;

  @NonNull
  public final FaceView face;

  public CommentThreadItemErrorBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView commentHolder, @NonNull TextView commentText,
      @NonNull TextView contactName, @NonNull FaceView face) {
    this.rootView = rootView;
    this.commentHolder = commentHolder;
    this.commentText = commentText;
    this.contactName = contactName;
    this.face = face;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    // The ConstraintLayout type is guaranteed by the cast in bind.
    return rootView;
  }

  @NonNull
  public static CommentThreadItemErrorBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the row itself so that bind receives it; attachment, when
    // requested, happens through the addView call below.
    View root = inflater.inflate(R.layout.comment_thread_item_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommentThreadItemErrorBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups run holder, text, name, face; the first null exits with id naming that view, and
    // later ones are skipped.
    missingId: {
      id = R.id.comment_holder;
      TextView commentHolder = ViewBindings.findChildViewById(rootView, id);
      if (commentHolder == null) {
        break missingId;
      }

      id = R.id.comment_text;
      TextView commentText = ViewBindings.findChildViewById(rootView, id);
      if (commentText == null) {
        break missingId;
      }

      id = R.id.contact_name;
      TextView contactName = ViewBindings.findChildViewById(rootView, id);
      if (contactName == null) {
        break missingId;
      }

      id = R.id.face;
      FaceView face = ViewBindings.findChildViewById(rootView, id);
      if (face == null) {
        break missingId;
      }

      // The cast happens only after all four lookups succeed; a root that is not a
      // ConstraintLayout throws ClassCastException rather than the missing-view error.
      return new CommentThreadItemErrorBinding((ConstraintLayout) rootView, commentHolder,
          commentText, contactName, face);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
