/*
 * Holds direct references to the root and twelve child views of the conversation-subscription
 * notification layout, so callers can reach them without repeated lookups. inflate adds the
 * layout's views under a caller-supplied parent and then hands that same parent to bind. bind
 * looks up each child by id in a fixed order and either builds the holder or fails fast. Every
 * field is final and set once in the constructor, so a binding reflects the view tree as it was at
 * bind time.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;
import com.cytefen.android.activity.notifications.details.NotificationUnsubscribeTextView;
import com.cytefen.android.contacts.views.FaceView;

public final class ViewNotificationConversationSubscriptionBinding {
  /**
   * After inflate this is the caller's parent ViewGroup, not a view from the layout, because
   * inflate binds the parent itself; after a direct bind call it is whatever view was passed in.
   */
  @NonNull
  public final View rootView;

  @NonNull
  public final Barrier barrierBottomMessage;

  @NonNull
  public final ConstraintLayout contentContainer;

  @NonNull
  public final FaceView face;

  @NonNull
  public final View footerDivider;

  @NonNull
  public final TextView message;

  @NonNull
  public final Button notificationDetailViewActionButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView subject;

  @NonNull
  public final TextView targetLink;

  @NonNull
  public final TextView timestamp;

  /**
   * Declared with the app's own view type, and bind assigns the found view to this type, so a view
   * with id unfollow_footer of any other class fails with a ClassCastException rather than the
   * missing-view error.
   */
  @NonNull
  public final NotificationUnsubscribeTextView unfollowFooter;

  @NonNull
  public final TextView username;

  /**
   * Stores the references exactly as given with no checks; bind is the path that ensures each one
   * was actually found.
   */
  public ViewNotificationConversationSubscriptionBinding(@NonNull View rootView,
      @NonNull Barrier barrierBottomMessage, @NonNull ConstraintLayout contentContainer,
      @NonNull FaceView face, @NonNull View footerDivider, @NonNull TextView message,
      @NonNull Button notificationDetailViewActionButton, @NonNull ProgressBar progressBar,
      @NonNull TextView subject, @NonNull TextView targetLink, @NonNull TextView timestamp,
      @NonNull NotificationUnsubscribeTextView unfollowFooter, @NonNull TextView username) {
    this.rootView = rootView;
    this.barrierBottomMessage = barrierBottomMessage;
    this.contentContainer = contentContainer;
    this.face = face;
    this.footerDivider = footerDivider;
    this.message = message;
    this.notificationDetailViewActionButton = notificationDetailViewActionButton;
    this.progressBar = progressBar;
    this.subject = subject;
    this.targetLink = targetLink;
    this.timestamp = timestamp;
    this.unfollowFooter = unfollowFooter;
    this.username = username;
  }

  @NonNull
  public static ViewNotificationConversationSubscriptionBinding inflate(
      @NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // A null parent is rejected before anything is inflated, with a NullPointerException whose
    // message is just "parent".
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the new views to parent immediately, so there is no
    // separate root to return or attach later.
    inflater.inflate(R.layout.view_notification_conversation_subscription, parent);
    // Binding parent rather than a new root means lookups search everything under parent, so views
    // with the same ids that were already in parent can be found instead of the new ones.
    return bind(parent);
  }

  @NonNull
  public static ViewNotificationConversationSubscriptionBinding bind(@NonNull View rootView) {
    // id is declared outside the labelled block so that, after a break, it still holds the id
    // whose lookup just failed.
    int id;
    // Lookups run in a fixed order and the first null breaks out, so only one missing view is ever
    // reported; for example, if both face and message are absent, id is R.id.face at the break and
    // the error names face.
    missingId: {
      id = R.id.barrier_bottom_message;
      Barrier barrierBottomMessage = ViewBindings.findChildViewById(rootView, id);
      if (barrierBottomMessage == null) {
        break missingId;
      }

      id = R.id.content_container;
      ConstraintLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.face;
      FaceView face = ViewBindings.findChildViewById(rootView, id);
      if (face == null) {
        break missingId;
      }

      id = R.id.footer_divider;
      View footerDivider = ViewBindings.findChildViewById(rootView, id);
      if (footerDivider == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.notification_detail_view_action_button;
      Button notificationDetailViewActionButton = ViewBindings.findChildViewById(rootView, id);
      if (notificationDetailViewActionButton == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.subject;
      TextView subject = ViewBindings.findChildViewById(rootView, id);
      if (subject == null) {
        break missingId;
      }

      id = R.id.target_link;
      TextView targetLink = ViewBindings.findChildViewById(rootView, id);
      if (targetLink == null) {
        break missingId;
      }

      id = R.id.timestamp;
      TextView timestamp = ViewBindings.findChildViewById(rootView, id);
      if (timestamp == null) {
        break missingId;
      }

      id = R.id.unfollow_footer;
      NotificationUnsubscribeTextView unfollowFooter = ViewBindings.findChildViewById(rootView, id);
      if (unfollowFooter == null) {
        break missingId;
      }

      id = R.id.username;
      TextView username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      // Reached only when all twelve lookups returned non-null views.
      return new ViewNotificationConversationSubscriptionBinding(rootView, barrierBottomMessage,
          contentContainer, face, footerDivider, message, notificationDetailViewActionButton,
          progressBar, subject, targetLink, timestamp, unfollowFooter, username);
    }
    // getResourceName turns the failed id into its full package:type/entry name, so the message
    // ends in something like id/face rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
