/*
 * Holds typed references to the fourteen child views of the comment input layout, so callers can
 * reach them without repeated id lookups. inflate adds the layout's views straight into the
 * supplied parent and then binds that parent, so the parent itself becomes rootView. bind can also
 * be called directly on any view whose descendants carry all fourteen ids. A binding is built only
 * when every lookup succeeds; otherwise a NullPointerException names the first id that was not
 * found.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;
import com.cytefen.android.activity.discussion.CommentAttachmentListView;
import com.cytefen.android.contacts.views.FaceView;
import com.cytefen.android.ux.text.SelectionListenableEditText;

/**
 * Every field is final and set once; bind checks each view for null before calling the
 * constructor, so a binding it returns holds no null references.
 */
public final class CommentInputViewBinding {
  /**
   * Typed as plain View, and there is no getRoot accessor; when the binding comes from inflate,
   * this is the caller's parent group rather than a view created by inflation.
   */
  @NonNull
  public final View rootView;

  @NonNull
  public final ImageView atMentionButton;

  @NonNull
  public final View atMentionButtonTouchArea;

  @NonNull
  public final ImageView attachmentButton;

  @NonNull
  public final View attachmentButtonTouchArea;

  @NonNull
  public final CommentAttachmentListView attachmentRecyclerView;

  @NonNull
  public final FaceView authorFace;

  @NonNull
  public final Barrier barrierBottom;

  @NonNull
  public final View bottomMargin;

  @NonNull
  public final TextView commentHolder;

  @NonNull
  public final TextView editHint;

  @NonNull
  public final SelectionListenableEditText newReplyText;

  @NonNull
  public final TextView saveButton;

  @NonNull
  public final ImageView submitReplyButton;

  @NonNull
  public final View submitReplyButtonTouchArea;

  /**
   * Stores the views as given and checks nothing itself; the non-null guarantee comes from bind,
   * which calls this only after all lookups have returned a view.
   */
  public CommentInputViewBinding(@NonNull View rootView, @NonNull ImageView atMentionButton,
      @NonNull View atMentionButtonTouchArea, @NonNull ImageView attachmentButton,
      @NonNull View attachmentButtonTouchArea,
      @NonNull CommentAttachmentListView attachmentRecyclerView, @NonNull FaceView authorFace,
      @NonNull Barrier barrierBottom, @NonNull View bottomMargin, @NonNull TextView commentHolder,
      @NonNull TextView editHint, @NonNull SelectionListenableEditText newReplyText,
      @NonNull TextView saveButton, @NonNull ImageView submitReplyButton,
      @NonNull View submitReplyButtonTouchArea) {
    this.rootView = rootView;
    this.atMentionButton = atMentionButton;
    this.atMentionButtonTouchArea = atMentionButtonTouchArea;
    this.attachmentButton = attachmentButton;
    this.attachmentButtonTouchArea = attachmentButtonTouchArea;
    this.attachmentRecyclerView = attachmentRecyclerView;
    this.authorFace = authorFace;
    this.barrierBottom = barrierBottom;
    this.bottomMargin = bottomMargin;
    this.commentHolder = commentHolder;
    this.editHint = editHint;
    this.newReplyText = newReplyText;
    this.saveButton = saveButton;
    this.submitReplyButton = submitReplyButton;
    this.submitReplyButtonTouchArea = submitReplyButtonTouchArea;
  }

  @NonNull
  public static CommentInputViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Unlike the attachToParent variants, parent is required here: the views are added directly
    // into it and it is the view that gets bound, so a null parent fails at once with the message
    // "parent".
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent at once, so attachment cannot
    // be deferred.
    inflater.inflate(R.layout.comment_input_view, parent);
    // Binding parent rather than a separate inflated root means the lookups search every child of
    // parent, not only the views just inflated.
    return bind(parent);
  }

  @NonNull
  public static CommentInputViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out with id still set to the view it wanted, which skips the
    // constructor. Lookups run in field order, so only the first absent view is reported. For
    // example, if edit_hint and save_button are both missing, the block exits at edit_hint and
    // save_button is never looked up.
    missingId: {
      id = R.id.at_mention_button;
      // findChildViewById is generic, so the result is cast to ImageView at this assignment. A
      // view with this id but of an unrelated class throws ClassCastException instead of reaching
      // the null branch.
      ImageView atMentionButton = ViewBindings.findChildViewById(rootView, id);
      if (atMentionButton == null) {
        break missingId;
      }

      id = R.id.at_mention_button_touch_area;
      View atMentionButtonTouchArea = ViewBindings.findChildViewById(rootView, id);
      if (atMentionButtonTouchArea == null) {
        break missingId;
      }

      id = R.id.attachment_button;
      ImageView attachmentButton = ViewBindings.findChildViewById(rootView, id);
      if (attachmentButton == null) {
        break missingId;
      }

      id = R.id.attachment_button_touch_area;
      View attachmentButtonTouchArea = ViewBindings.findChildViewById(rootView, id);
      if (attachmentButtonTouchArea == null) {
        break missingId;
      }

      id = R.id.attachment_recycler_view;
      CommentAttachmentListView attachmentRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (attachmentRecyclerView == null) {
        break missingId;
      }

      id = R.id.author_face;
      FaceView authorFace = ViewBindings.findChildViewById(rootView, id);
      if (authorFace == null) {
        break missingId;
      }

      id = R.id.barrier_bottom;
      Barrier barrierBottom = ViewBindings.findChildViewById(rootView, id);
      if (barrierBottom == null) {
        break missingId;
      }

      id = R.id.bottom_margin;
      View bottomMargin = ViewBindings.findChildViewById(rootView, id);
      if (bottomMargin == null) {
        break missingId;
      }

      id = R.id.comment_holder;
      TextView commentHolder = ViewBindings.findChildViewById(rootView, id);
      if (commentHolder == null) {
        break missingId;
      }

      id = R.id.edit_hint;
      TextView editHint = ViewBindings.findChildViewById(rootView, id);
      if (editHint == null) {
        break missingId;
      }

      id = R.id.new_reply_text;
      SelectionListenableEditText newReplyText = ViewBindings.findChildViewById(rootView, id);
      if (newReplyText == null) {
        break missingId;
      }

      id = R.id.save_button;
      TextView saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.submit_reply_button;
      ImageView submitReplyButton = ViewBindings.findChildViewById(rootView, id);
      if (submitReplyButton == null) {
        break missingId;
      }

      id = R.id.submit_reply_button_touch_area;
      View submitReplyButtonTouchArea = ViewBindings.findChildViewById(rootView, id);
      if (submitReplyButtonTouchArea == null) {
        break missingId;
      }

      return new CommentInputViewBinding(rootView, atMentionButton, atMentionButtonTouchArea,
          attachmentButton, attachmentButtonTouchArea, attachmentRecyclerView, authorFace,
          barrierBottom, bottomMargin, commentHolder, editHint, newReplyText, saveButton,
          submitReplyButton, submitReplyButtonTouchArea);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message shows
    // the layout id rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
