/*
 * Binds the home_failed_submission_recyclerview_item layout: a ConstraintLayout root with two
 * TextViews and an ImageView. inflate creates the tree and passes its root to bind, which finds
 * the three children and throws naming the first one missing.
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

@SuppressWarnings({"unchecked", "MismatchedReadAndWriteOfArray"})
public final class HomeFailedSubmissionRecyclerviewItemBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView formName;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView timestamp;

  public HomeFailedSubmissionRecyclerviewItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView formName, @NonNull ImageView icon, @NonNull TextView timestamp) {
    this.rootView = rootView;
    this.formName = formName;
    this.icon = icon;
    this.timestamp = timestamp;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeFailedSubmissionRecyclerviewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so parent only supplies layout params; the root is added to parent
    // only when attachToParent is true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.home_failed_submission_recyclerview_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeFailedSubmissionRecyclerviewItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      // Order is form_name, icon, timestamp; with icon and timestamp both absent, the break
      // happens at icon and timestamp is never searched.
      id = R.id.form_name;
      TextView formName = ViewBindings.findChildViewById(rootView, id);
      if (formName == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.timestamp;
      TextView timestamp = ViewBindings.findChildViewById(rootView, id);
      if (timestamp == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a ConstraintLayout.
      return new HomeFailedSubmissionRecyclerviewItemBinding((ConstraintLayout) rootView, formName,
          icon, timestamp);
    }
    // getResourceName expands the id left by the break to package:type/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
