/*
 * Gives typed references to the views of the home_offline_fragment layout, whose root is a
 * FrameLayout rather than a ConstraintLayout. inflate creates the tree and may attach it to a
 * parent. It always passes the root to bind, which resolves eight required children by id. bind
 * either constructs the binding or throws a NullPointerException naming the first id it cannot
 * find. Fields are final and set once, and getRoot returns the FrameLayout root.
 */
package com.cytefen.android.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.cytefen.android.home.R;

public final class HomeOfflineFragmentBinding {
  /**
   * Declared as FrameLayout, so bind casts the root to that type; a layout with another root type
   * fails only after all lookups pass.
   */
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TextView bannerText;

  @NonNull
  public final TextView emptyStateDescription;

  /**
   * A ConstraintLayout Group sets the visibility of the views it references when its own
   * visibility changes; it must still be present under its id for bind to succeed.
   */
  @NonNull
  public final Group emptyStateGroup;

  @NonNull
  public final ImageView emptyStateImage;

  @NonNull
  public final TextView emptyStateTitle;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LinearProgressIndicator refreshingProgressBar;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  public HomeOfflineFragmentBinding(@NonNull FrameLayout rootView, @NonNull TextView bannerText,
      @NonNull TextView emptyStateDescription, @NonNull Group emptyStateGroup,
      @NonNull ImageView emptyStateImage, @NonNull TextView emptyStateTitle,
      @NonNull RecyclerView recyclerView, @NonNull LinearProgressIndicator refreshingProgressBar,
      @NonNull SwipeRefreshLayout swipeContainer) {
    this.rootView = rootView;
    this.bannerText = bannerText;
    this.emptyStateDescription = emptyStateDescription;
    this.emptyStateGroup = emptyStateGroup;
    this.emptyStateImage = emptyStateImage;
    this.emptyStateTitle = emptyStateTitle;
    this.recyclerView = recyclerView;
    this.refreshingProgressBar = refreshingProgressBar;
    this.swipeContainer = swipeContainer;
  }

  /**
   * Returns the same FrameLayout that bind received, an ancestor of every other field's view.
   */
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without attaching so parent only supplies layout parameters, then adds the root
   * itself when attachToParent is true; parent must then be non-null. Either way, bind receives
   * the layout root rather than the parent.
   */
  @NonNull
  public static HomeOfflineFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.home_offline_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run alphabetically from banner_text to swipe_container; if recycler_view and
   * swipe_container are both absent, the exception names recycler_view and swipe_container is
   * never checked.
   */
  @NonNull
  public static HomeOfflineFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // A null lookup breaks straight to the error path; the block returns on success, so the lines
    // after it run only on failure.
    missingId: {
      id = R.id.banner_text;
      TextView bannerText = ViewBindings.findChildViewById(rootView, id);
      if (bannerText == null) {
        break missingId;
      }

      id = R.id.empty_state_description;
      TextView emptyStateDescription = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateDescription == null) {
        break missingId;
      }

      id = R.id.empty_state_group;
      Group emptyStateGroup = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateGroup == null) {
        break missingId;
      }

      id = R.id.empty_state_image;
      ImageView emptyStateImage = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateImage == null) {
        break missingId;
      }

      id = R.id.empty_state_title;
      TextView emptyStateTitle = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateTitle == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.refreshing_progress_bar;
      LinearProgressIndicator refreshingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (refreshingProgressBar == null) {
        break missingId;
      }

      id = R.id.swipe_container;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      // Reached only with all eight children found; the FrameLayout cast is the last check before
      // construction.
      return new HomeOfflineFragmentBinding((FrameLayout) rootView, bannerText, emptyStateDescription,
          emptyStateGroup, emptyStateImage, emptyStateTitle, recyclerView, refreshingProgressBar,
          swipeContainer);
    }
    // id still holds the failed lookup's value, turned into its full resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
