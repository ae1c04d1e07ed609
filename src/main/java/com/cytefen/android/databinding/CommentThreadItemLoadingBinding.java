/*
 * Binds the loading variant of a comment thread row. It keeps the holder, contact name and face of
 * a normal row and adds three plain View fields, which the names call shadows, for the date and
 * two text lines. inflate creates the row unattached, adds it to parent only when asked, and then
 * binds it. bind needs all six ids below a ConstraintLayout root and names the first missing one
 * in a NullPointerException.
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

public final class CommentThreadItemLoadingBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Plain View fields, so no cast happens at lookup; any view class carrying these ids satisfies
   * bind.
   */
  @NonNull
  public final View commentDateShadow;

  @NonNull
  public final TextView commentHolder;

  @NonNull
  public final View commentTextShadow1;

  @NonNull
  public final View commentTextShadow2;

  @NonNull
  public final TextView contactName;

  @NonNull
  public final FaceView face;

  public CommentThreadItemLoadingBinding(@NonNull ConstraintLayout rootView,
      @NonNull View commentDateShadow, @NonNull TextView commentHolder,
      @NonNull View commentTextShadow1, @NonNull View commentTextShadow2,
      @NonNull TextView contactName, @NonNull FaceView face) {
    this.rootView = rootView;
    this.commentDateShadow = commentDateShadow;
    this.commentHolder = commentHolder;
    this.commentTextShadow1 = commentTextShadow1;
    this.commentTextShadow2 = commentTextShadow2;
    this.contactName = contactName;
    this.face = face;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    // The ConstraintLayout type is guaranteed by the cast in bind.
    return rootView;
  }

  @NonNull
  public static CommentThreadItemLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view as the row itself; attachment is left to addView
    // so that bind always sees the row.
    View root = inflater.inflate(R.layout.comment_thread_item_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommentThreadItemLoadingBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Each null lookup breaks out with id still set, so the error names the first missing view in
    // this order: date shadow, holder, text shadows, name, face.
    missingId: {
      id = R.id.comment_date_shadow;
      View commentDateShadow = ViewBindings.findChildViewById(rootView, id);
      if (commentDateShadow == null) {
        break missingId;
      }

      id = R.id.comment_holder;
      TextView commentHolder = ViewBindings.findChildViewById(rootView, id);
      if (commentHolder == null) {
        break missingId;
      }

      id = R.id.comment_text_shadow_1;
      View commentTextShadow1 = ViewBindings.findChildViewById(rootView, id);
      if (commentTextShadow1 == null) {
        break missingId;
      }

      id = R.id.comment_text_shadow_2;
      View commentTextShadow2 = ViewBindings.findChildViewById(rootView, id);
      if (commentTextShadow2 == null) {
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

      // The cast runs only after all six lookups succeed; a root of another type fails here with
      // ClassCastException.
      return new CommentThreadItemLoadingBinding((ConstraintLayout) rootView, commentDateShadow,
          commentHolder, commentTextShadow1, commentTextShadow2, contactName, face);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
