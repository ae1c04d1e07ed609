/*
 * Binds one comment thread row to typed fields: text views, an author face, an unread marker, an
 * attachment table, a barrier and an attachment upload error section. bind resolves fourteen ids
 * in order below the root. The error section is handed to ViewAttachmentUploadErrorBinding.bind,
 * and the resulting binding is stored in place of the view. inflate creates the row unattached,
 * adds it to parent only when asked, and then binds it; a NullPointerException names the first
 * missing id.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;
import com.cytefen.android.contacts.views.FaceView;

public final class CommentThreadItemBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Barrier attachmentContentBarrier;

  /**
   * Held as a nested binding rather than a View, so callers go through it to reach the contents of
   * the error section.
   */
  @NonNull
  public final ViewAttachmentUploadErrorBinding attachmentError;

  @NonNull
  public final LinearLayout commentAttachmentTable;

  @NonNull
  public final TextView commentDate;

  @NonNull
  public final TextView commentHolder;

  @NonNull
  public final TextView commentReply;

  @NonNull
  public final TextView commentShowReply;

  @NonNull
  public final TextView commentText;

  @NonNull
  public final TextView commentTextMoreButton;

  @NonNull
  public final TextView commentTextWithSpans;

  @NonNull
  public final TextView contactName;

  @NonNull
  public final FaceView face;

  @NonNull
  public final TextView postingAttachmentIndicator;

  @NonNull
  public final ImageView unreadBlueDot;

  public CommentThreadItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier attachmentContentBarrier,
      @NonNull ViewAttachmentUploadErrorBinding attachmentError,
      @NonNull LinearLayout commentAttachmentTable, @NonNull TextView commentDate,
      @NonNull TextView commentHolder, @NonNull TextView commentReply,
      @NonNull TextView commentShowReply, @NonNull TextView commentText,
      @NonNull TextView commentTextMoreButton, @NonNull TextView commentTextWithSpans,
      @NonNull TextView contactName, @NonNull FaceView face,
      @NonNull TextView postingAttachmentIndicator, @NonNull ImageView unreadBlueDot) {
    this.rootView = rootView;
    this.attachmentContentBarrier = attachmentContentBarrier;
    this.attachmentError = attachmentError;
    this.commentAttachmentTable = commentAttachmentTable;
    this.commentDate = commentDate;
    this.commentHolder = commentHolder;
    this.commentReply = commentReply;
    this.commentShowReply = commentShowReply;
    this.commentText = commentText;
    this.commentTextMoreButton = commentTextMoreButton;
    this.commentTextWithSpans = commentTextWithSpans;
    this.contactName = contactName;
    this.face = face;
    this.postingAttachmentIndicator = postingAttachmentIndicator;
    this.unreadBlueDot = unreadBlueDot;
  }

  /**
   * The ConstraintLayout type is guaranteed by the cast in bind.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommentThreadItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the row itself, using parent only for layout
    // parameters. addView then attaches it when attachToParent is true, and bind sees the row,
    // never parent.
    View root = inflater.inflate(R.layout.comment_thread_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommentThreadItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The first null lookup breaks out with id still naming it, so when several views are absent
    // only the earliest in this sequence is reported.
    missingId: {
      id = R.id.attachment_content_barrier;
      Barrier attachmentContentBarrier = ViewBindings.findChildViewById(rootView, id);
      if (attachmentContentBarrier == null) {
        break missingId;
      }

      id = R.id.attachment_error;
      // Typed as plain View, so no cast happens at this lookup; whatever the error section
      // requires of its root is left to the nested bind.
      View attachmentError = ViewBindings.findChildViewById(rootView, id);
      if (attachmentError == null) {
        break missingId;
      }
      // The nested bind runs before the remaining twelve lookups and does not use the missingId
      // label. Any exception it throws propagates directly, and it surfaces even when views later
      // in this sequence are also missing.
      ViewAttachmentUploadErrorBinding binding_attachmentError = ViewAttachmentUploadErrorBinding.bind(attachmentError);

      id = R.id.comment_attachment_table;
      LinearLayout commentAttachmentTable = ViewBindings.findChildViewById(rootView, id);
      if (commentAttachmentTable == null) {
        break missingId;
      }

      id = R.id.comment_date;
      TextView commentDate = ViewBindings.findChildViewById(rootView, id);
      if (commentDate == null) {
        break missingId;
      }

      id = R.id.comment_holder;
      TextView commentHolder = ViewBindings.findChildViewById(rootView, id);
      if (commentHolder == null) {
        break missingId;
      }

      id = R.id.comment_reply;
      TextView commentReply = ViewBindings.findChildViewById(rootView, id);
      if (commentReply == null) {
        break missingId;
      }

      id = R.id.comment_show_reply;
      TextView commentShowReply = ViewBindings.findChildViewById(rootView, id);
      if (commentShowReply == null) {
        break missingId;
      }

      id = R.id.comment_text;
      TextView commentText = ViewBindings.findChildViewById(rootView, id);
      if (commentText == null) {
        break missingId;
      }

      id = R.id.comment_text_more_button;
      TextView commentTextMoreButton = ViewBindings.findChildViewById(rootView, id);
      if (commentTextMoreButton == null) {
        break missingId;
      }

      id = R.id.comment_text_with_spans;
      TextView commentTextWithSpans = ViewBindings.findChildViewById(rootView, id);
      if (commentTextWithSpans == null) {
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

      id = R.id.posting_attachment_indicator;
      TextView postingAttachmentIndicator = ViewBindings.findChildViewById(rootView, id);
      if (postingAttachmentIndicator == null) {
        break missingId;
      }

      id = R.id.unread_blue_dot;
      ImageView unreadBlueDot = ViewBindings.findChildViewById(rootView, id);
      if (unreadBlueDot == null) {
        break missingId;
      }

      // The cast runs only after every lookup and the nested bind have succeeded, so a root of the
      // wrong type throws ClassCastException here.
      return new CommentThreadItemBinding((ConstraintLayout) rootView, attachmentContentBarrier,
          binding_attachmentError, commentAttachmentTable, commentDate, commentHolder, commentReply,
          commentShowReply, commentText, commentTextMoreButton, commentTextWithSpans, contactName,
          face, postingAttachmentIndicator, unreadBlueDot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
