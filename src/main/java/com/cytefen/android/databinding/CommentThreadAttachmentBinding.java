/*
 * Binds the five child views of an attachment row, whose root must be a ConstraintLayout, to typed
 * fields. inflate creates the row unattached, adds it to parent only when asked, and then hands
 * the new root to bind. bind resolves the ids in order and throws a NullPointerException naming
 * the first one that is missing.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;
import com.cytefen.android.R;

public final class CommentThreadAttachmentBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout attachmentItem;

  @NonNull
  public final MaterialTextView fileExtensionText;

  @NonNull
  public final MaterialTextView fileNameText;

  @NonNull
  public final ImageView imgDelete;

  @NonNull
  public final ShapeableImageView imgPhoto;

  public CommentThreadAttachmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout attachmentItem, @NonNull MaterialTextView fileExtensionText,
      @NonNull MaterialTextView fileNameText, @NonNull ImageView imgDelete,
      @NonNull ShapeableImageView imgPhoto) {
    this.rootView = rootView;
    this.attachmentItem = attachmentItem;
    this.fileExtensionText = fileExtensionText;
    this.fileNameText = fileNameText;
    this.imgDelete = imgDelete;
    this.imgPhoto = imgPhoto;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    // The ConstraintLayout type is guaranteed by the cast in bind.
    return rootView;
  }

  @NonNull
  public static CommentThreadAttachmentBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater use parent's layout parameters
    // while still returning the inflated root itself. Any attachment is done afterwards with
    // addView, so bind always receives the row and never the parent.
    View root = inflater.inflate(R.layout.comment_thread_attachment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommentThreadAttachmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The first null lookup exits here with id naming it; ids after it are not checked.
    missingId: {
      id = R.id.attachment_item;
      ConstraintLayout attachmentItem = ViewBindings.findChildViewById(rootView, id);
      if (attachmentItem == null) {
        break missingId;
      }

      id = R.id.file_extension_text;
      MaterialTextView fileExtensionText = ViewBindings.findChildViewById(rootView, id);
      if (fileExtensionText == null) {
        break missingId;
      }

      id = R.id.file_name_text;
      MaterialTextView fileNameText = ViewBindings.findChildViewById(rootView, id);
      if (fileNameText == null) {
        break missingId;
      }

      id = R.id.img_delete;
      ImageView imgDelete = ViewBindings.findChildViewById(rootView, id);
      if (imgDelete == null) {
        break missingId;
      }

      id = R.id.img_photo;
      ShapeableImageView imgPhoto = ViewBindings.findChildViewById(rootView, id);
      if (imgPhoto == null) {
        break missingId;
      }

      // The cast runs only after all five lookups succeed, so a root that is not a
      // ConstraintLayout fails here with ClassCastException rather than with the missing-view
      // message.
      return new CommentThreadAttachmentBinding((ConstraintLayout) rootView, attachmentItem,
          fileExtensionText, fileNameText, imgDelete, imgPhoto);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
