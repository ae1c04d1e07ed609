/*
 * Wraps one inflated reply row of a comment thread, holding direct references to ten of its child
 * views plus a nested binding for the upload-error block. Callers get an instance in one of two
 * ways: inflate builds the row from its layout and then calls bind, or bind is called on a row
 * that already exists. bind looks up each required child by id in a fixed order. It stops at the
 * first one that is absent and throws with that id's resource name, so an instance that is
 * returned has every field filled. The object holds no state beyond these final references.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;
import com.cytefen.android.contacts.views.FaceView;

public final class CommentThreadReplyItemBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Barrier attachmentContentBarrier;

  /**
   * Holds the nested binding built from the view with id attachment_error, not that view itself.
   */
  @NonNull
  public final ViewAttachmentUploadErrorBinding attachmentError;

  @NonNull
  public final LinearLayout commentAttachmentTable;

  @NonNull
  public final TextView commentDate;

  @NonNull
  public final TextView commentReply;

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

  /**
   * Only stores the given references. The non-null guarantee comes from bind, which checks each
   * view before calling this.
   */
  public CommentThreadReplyItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier attachmentContentBarrier, @NonNull ViewAttachmentUploadErrorBinding attachmentError,
      @NonNull LinearLayout commentAttachmentTable, @NonNull TextView commentDate,
      @NonNull TextView commentReply, @NonNull TextView commentText,
      @NonNull TextView commentTextMoreButton, @NonNull TextView commentTextWithSpans,
      @NonNull TextView contactName, @NonNull FaceView face,
      @NonNull TextView postingAttachmentIndicator) {
    this.rootView = rootView;
    this.attachmentContentBarrier = attachmentContentBarrier;
    this.attachmentError = attachmentError;
    this.commentAttachmentTable = commentAttachmentTable;
    this.commentDate = commentDate;
    this.commentReply = commentReply;
    this.commentText = commentText;
    this.commentTextMoreButton = commentTextMoreButton;
    this.commentTextWithSpans = commentTextWithSpans;
    this.contactName = contactName;
    this.face = face;
    this.postingAttachmentIndicator = postingAttachmentIndicator;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommentThreadReplyItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false so that the inflater can build the root's
    // layout params from it without attaching. Attaching then happens through addView, so the row
    // is already in the tree when bind runs. Passing attachToParent as true requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.comment_thread_reply_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommentThreadReplyItemBinding bind(@NonNull View rootView) {
    // id always holds the id last tried, so after a break out of the labeled block the message
    // names the first missing child. For example, if comment_date and face are both absent, the
    // lookups stop at comment_date, and that is the one reported.
    int id;
    missingId: {
      id = R.id.attachment_content_barrier;
      // findChildViewById searches the root's children, never the root itself.
      Barrier attachmentContentBarrier = ViewBindings.findChildViewById(rootView, id);
      if (attachmentContentBarrier == null) {
        break missingId;
      }

      id = R.id.attachment_error;
      View attachmentError = ViewBindings.findChildViewById(rootView, id);
      if (attachmentError == null) {
        break missingId;
      }
      // Runs only after the null check, so the nested binding always receives a real view. Any
      // exception thrown inside it leaves bind as is, not through the missing-id message below.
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

      id = R.id.comment_reply;
      TextView commentReply = ViewBindings.findChildViewById(rootView, id);
      if (commentReply == null) {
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

      // The cast runs only after every lookup succeeds. A root that has all the children but is
      // not a ConstraintLayout fails here with a ClassCastException.
      return new CommentThreadReplyItemBinding((ConstraintLayout) rootView, attachmentContentBarrier,
          binding_attachmentError, commentAttachmentTable, commentDate, commentReply, commentText,
          commentTextMoreButton, commentTextWithSpans, contactName, face,
          postingAttachmentIndicator);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package-qualified name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
