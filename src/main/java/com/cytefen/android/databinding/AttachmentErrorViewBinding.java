/*
 * Binds the attachment_error_view tree, a LinearLayout root holding an image button and a message
 * text view. The single inflate overload always takes the parent and the attach flag. It inflates
 * without attaching, adds the root to the parent if asked, and passes the root to bind. bind finds
 * the two children by id and throws, naming the first one that is missing.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;

/**
 * View binding for the attachment_error_view layout: the bar that tells of an attachment that
 * did not post, with its message and a close button.
 */
public final class AttachmentErrorViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton actionButton;

  @NonNull
  public final TextView tvMessage;

  private AttachmentErrorViewBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton actionButton, @NonNull TextView tvMessage) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.tvMessage = tvMessage;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AttachmentErrorViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that bind runs first. parent may be null only when attachToParent is
    // false.
    View root = inflater.inflate(R.layout.attachment_error_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AttachmentErrorViewBinding bind(@NonNull View rootView) {
    int id;
    // action_button is checked before tv_message, so if both are missing the message names
    // action_button.
    missingId: {
      id = R.id.action_button;
      ImageButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.tv_message;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other type throws ClassCastException.
      return new AttachmentErrorViewBinding((LinearLayout) rootView, actionButton, tvMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
