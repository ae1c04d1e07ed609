/*
 * Binds the comment thread list layout to typed fields. These cover an app bar with tabs and a
 * toolbar, the thread list, comment input, mention picker, context details and a progress bar.
 * There are also two nested bindings, for the attachment error view and the empty state view. bind
 * resolves every child by id in a fixed order, stops at the first one absent and throws with its
 * resource name. The root CoordinatorLayout is exposed twice, as rootView and as root.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.cytefen.android.R;
import com.cytefen.android.activity.discussion.AtMentionPicker;
import com.cytefen.android.activity.discussion.CommentInputView;
import com.cytefen.android.activity.discussion.CommentThreadListView;

public final class ActivityCommentThreadListBinding {
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final AtMentionPicker atMentionPicker;

  @NonNull
  public final AttachmentErrorViewBinding attachmentErrorView;

  @NonNull
  public final FrameLayout commentContextDetails;

  @NonNull
  public final TextView commentContextDetailsText;

  @NonNull
  public final CommentInputView commentInputView;

  @NonNull
  public final CommentsEmptyStateBinding commentThreadsEmpty;

  @NonNull
  public final CommentThreadListView commentThreadsListView;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Same object as rootView; bind assigns the cast root to both fields.
   */
  @NonNull
  public final CoordinatorLayout root;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final MaterialToolbar toolbar;

  public ActivityCommentThreadListBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull AtMentionPicker atMentionPicker,
      @NonNull AttachmentErrorViewBinding attachmentErrorView,
      @NonNull FrameLayout commentContextDetails, @NonNull TextView commentContextDetailsText,
      @NonNull CommentInputView commentInputView,
      @NonNull CommentsEmptyStateBinding commentThreadsEmpty,
      @NonNull CommentThreadListView commentThreadsListView, @NonNull ProgressBar progressBar,
      @NonNull CoordinatorLayout root, @NonNull TabLayout tabs, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.atMentionPicker = atMentionPicker;
    this.attachmentErrorView = attachmentErrorView;
    this.commentContextDetails = commentContextDetails;
    this.commentContextDetailsText = commentContextDetailsText;
    this.commentInputView = commentInputView;
    this.commentThreadsEmpty = commentThreadsEmpty;
    this.commentThreadsListView = commentThreadsListView;
    this.progressBar = progressBar;
    this.root = root;
    this.tabs = tabs;
    this.toolbar = toolbar;
  }

  @NonNull
  public static ActivityCommentThreadListBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attach, so the root view gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCommentThreadListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here; the view is added by hand below only when attachToParent is
    // set, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_comment_thread_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCommentThreadListBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.app_bar;
      // Each lookup sets id first, so that on a break id names the view that was absent.
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.atMentionPicker;
      AtMentionPicker atMentionPicker = ViewBindings.findChildViewById(rootView, id);
      if (atMentionPicker == null) {
        break missingId;
      }

      id = R.id.attachmentErrorView;
      View attachmentErrorView = ViewBindings.findChildViewById(rootView, id);
      if (attachmentErrorView == null) {
        break missingId;
      }
      // The attachment error view is wrapped in its own binding before the later lookups run. Any
      // exception this throws propagates directly and is not reported by the message below.
      AttachmentErrorViewBinding binding_attachmentErrorView = AttachmentErrorViewBinding.bind(attachmentErrorView);

      id = R.id.comment_context_details;
      FrameLayout commentContextDetails = ViewBindings.findChildViewById(rootView, id);
      if (commentContextDetails == null) {
        break missingId;
      }

      id = R.id.comment_context_details_text;
      TextView commentContextDetailsText = ViewBindings.findChildViewById(rootView, id);
      if (commentContextDetailsText == null) {
        break missingId;
      }

      id = R.id.commentInputView;
      CommentInputView commentInputView = ViewBindings.findChildViewById(rootView, id);
      if (commentInputView == null) {
        break missingId;
      }

      id = R.id.commentThreadsEmpty;
      View commentThreadsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (commentThreadsEmpty == null) {
        break missingId;
      }
      // Same wrapping for the empty state view, under the same rule about exceptions.
      CommentsEmptyStateBinding binding_commentThreadsEmpty = CommentsEmptyStateBinding.bind(commentThreadsEmpty);

      id = R.id.commentThreadsListView;
      CommentThreadListView commentThreadsListView = ViewBindings.findChildViewById(rootView, id);
      if (commentThreadsListView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Not a lookup; the root itself must be a CoordinatorLayout or this cast throws
      // ClassCastException.
      CoordinatorLayout root = (CoordinatorLayout) rootView;

      id = R.id.tabs;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded.
      return new ActivityCommentThreadListBinding((CoordinatorLayout) rootView, appBar,
          atMentionPicker, binding_attachmentErrorView, commentContextDetails,
          commentContextDetailsText, commentInputView, binding_commentThreadsEmpty,
          commentThreadsListView, progressBar, root, tabs, toolbar);
    }
    // getResourceName resolves the last id set, the one whose lookup failed, to its full resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
