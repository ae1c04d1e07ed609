/*
 * Binds the views of the mobile_view_try_dialog layout to typed fields so callers avoid repeated
 * id lookups. Either inflate overload inflates the layout and passes the root to bind, which looks
 * up each required child by id. If every child is found, bind returns a binding holding them all.
 * If any child is missing, it throws with that view's resource name.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;

public final class MobileViewTryDialogBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView gridToolbarHeaderImage;

  @NonNull
  public final TextView mobileViewRemindMeLater;

  @NonNull
  public final TextView mobileViewTryDialogDetails;

  @NonNull
  public final ImageView mobileViewTryDialogImage;

  @NonNull
  public final TextView mobileViewTryDialogTitle;

  @NonNull
  public final Button mobileViewTryDialogTryoutButton;

  @NonNull
  public final NestedScrollView scrollView;

  /**
   * Stores the already-found views; it does no lookups of its own, so the views passed in must
   * come from the same inflated layout.
   */
  public MobileViewTryDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView gridToolbarHeaderImage, @NonNull TextView mobileViewRemindMeLater,
      @NonNull TextView mobileViewTryDialogDetails, @NonNull ImageView mobileViewTryDialogImage,
      @NonNull TextView mobileViewTryDialogTitle, @NonNull Button mobileViewTryDialogTryoutButton,
      @NonNull NestedScrollView scrollView) {
    this.rootView = rootView;
    this.gridToolbarHeaderImage = gridToolbarHeaderImage;
    this.mobileViewRemindMeLater = mobileViewRemindMeLater;
    this.mobileViewTryDialogDetails = mobileViewTryDialogDetails;
    this.mobileViewTryDialogImage = mobileViewTryDialogImage;
    this.mobileViewTryDialogTitle = mobileViewTryDialogTitle;
    this.mobileViewTryDialogTryoutButton = mobileViewTryDialogTryoutButton;
    this.scrollView = scrollView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MobileViewTryDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the layout parameters of the root are not resolved against any
    // container and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MobileViewTryDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached and attaches by hand below, so one code path serves both cases and
    // bind always receives the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.mobile_view_try_dialog, parent, false);
    if (attachToParent) {
      // The caller must pass a non-null parent whenever attachToParent is true, because the parent
      // is dereferenced here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MobileViewTryDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // The labelled block lets any failed lookup jump straight to the shared throw after it,
    // carrying in id the first id that was not found.
    missingId: {
      id = R.id.grid_toolbar_header_image;
      ImageView gridToolbarHeaderImage = ViewBindings.findChildViewById(rootView, id);
      if (gridToolbarHeaderImage == null) {
        break missingId;
      }

      id = R.id.mobile_view_remind_me_later;
      TextView mobileViewRemindMeLater = ViewBindings.findChildViewById(rootView, id);
      if (mobileViewRemindMeLater == null) {
        break missingId;
      }

      id = R.id.mobile_view_try_dialog_details;
      TextView mobileViewTryDialogDetails = ViewBindings.findChildViewById(rootView, id);
      if (mobileViewTryDialogDetails == null) {
        break missingId;
      }

      id = R.id.mobile_view_try_dialog_image;
      ImageView mobileViewTryDialogImage = ViewBindings.findChildViewById(rootView, id);
      if (mobileViewTryDialogImage == null) {
        break missingId;
      }

      id = R.id.mobile_view_try_dialog_title;
      TextView mobileViewTryDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (mobileViewTryDialogTitle == null) {
        break missingId;
      }

      id = R.id.mobile_view_try_dialog_tryout_button;
      Button mobileViewTryDialogTryoutButton = ViewBindings.findChildViewById(rootView, id);
      if (mobileViewTryDialogTryoutButton == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout, or the cast throws ClassCastException before
      // any binding is returned.
      return new MobileViewTryDialogBinding((ConstraintLayout) rootView, gridToolbarHeaderImage,
          mobileViewRemindMeLater, mobileViewTryDialogDetails, mobileViewTryDialogImage,
          mobileViewTryDialogTitle, mobileViewTryDialogTryoutButton, scrollView);
    }
    // getResourceName turns the numeric id into a readable "package:id/name" string for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
