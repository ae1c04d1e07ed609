/*
 * Binds one notification row of the home_notification_recyclerview_item layout: a ConstraintLayout
 * with an ImageView named face and TextViews for subject, message and timestamp. inflate creates
 * the row and hands its root to bind, which resolves the four children by id in a fixed order and
 * throws a NullPointerException naming the first one missing. The fields are final, so one binding
 * keeps pointing at the same row views for as long as it is used.
 */
package com.cytefen.android.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.home.R;

public final class HomeNotificationRecyclerviewItemBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView face;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView subject;

  @NonNull
  public final TextView timestamp;

  public HomeNotificationRecyclerviewItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView face, @NonNull TextView message, @NonNull TextView subject,
      @NonNull TextView timestamp) {
    this.rootView = rootView;
    this.face = face;
    this.message = message;
    this.subject = subject;
    this.timestamp = timestamp;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeNotificationRecyclerviewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is inflated with parent only for layout params; it joins parent only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.home_notification_recyclerview_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeNotificationRecyclerviewItemBinding bind(@NonNull View rootView) {
    // On a missing child view, breaks out with its id to report it.
    int id;
    // Lookup order is face, message, subject, timestamp; a row without message stops there, and
    // the exception names message even if subject or timestamp is also gone.
    missingId: {
      id = R.id.face;
      ImageView face = ViewBindings.findChildViewById(rootView, id);
      if (face == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.subject;
      TextView subject = ViewBindings.findChildViewById(rootView, id);
      if (subject == null) {
        break missingId;
      }

      id = R.id.timestamp;
      TextView timestamp = ViewBindings.findChildViewById(rootView, id);
      if (timestamp == null) {
        break missingId;
      }

      // The root has to be a ConstraintLayout, or this cast throws ClassCastException.
      return new HomeNotificationRecyclerviewItemBinding((ConstraintLayout) rootView, face, message,
          subject, timestamp);
    }
    // Turns the failed id into its resource name so the exception says which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
