/*
 * Gives typed references to the five child views of the home_object_recyclerview_item layout under
 * its ConstraintLayout root. inflate builds and optionally attaches the item view and then calls
 * bind. bind resolves every child by id and throws on the first one missing.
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

public final class HomeObjectRecyclerviewItemBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView availableOffline;

  @NonNull
  public final TextView displayName;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView options;

  @NonNull
  public final TextView subtitle;

  /**
   * Stores the given views as-is; only bind checks that each was found.
   */
  public HomeObjectRecyclerviewItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView availableOffline, @NonNull TextView displayName, @NonNull ImageView icon,
      @NonNull ImageView options, @NonNull TextView subtitle) {
    this.rootView = rootView;
    this.availableOffline = availableOffline;
    this.displayName = displayName;
    this.icon = icon;
    this.options = options;
    this.subtitle = subtitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeObjectRecyclerviewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.home_object_recyclerview_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks the five ids up alphabetically, so with both icon and subtitle absent the message names
   * icon.
   */
  @NonNull
  public static HomeObjectRecyclerviewItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // A missing child breaks out to the error path, skipping the return inside the block.
    missingId: {
      id = R.id.available_offline;
      ImageView availableOffline = ViewBindings.findChildViewById(rootView, id);
      if (availableOffline == null) {
        break missingId;
      }

      id = R.id.display_name;
      TextView displayName = ViewBindings.findChildViewById(rootView, id);
      if (displayName == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.options;
      ImageView options = ViewBindings.findChildViewById(rootView, id);
      if (options == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      // Runs only after all five lookups succeed; the root must be a ConstraintLayout or the cast
      // throws.
      return new HomeObjectRecyclerviewItemBinding((ConstraintLayout) rootView, availableOffline,
          displayName, icon, options, subtitle);
    }
    // Resolves the failed id to its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
