/*
 * Gives typed access to the browse screen's workspaces layout: inflate builds the view tree under
 * a FrameLayout root, and bind looks up the empty group, list, progress bar and swipe container.
 * bind builds the binding only when all four exist and otherwise throws with the first absent id.
 */
package com.cytefen.android.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;
import com.cytefen.android.home.R;
import com.google.android.material.progressindicator.LinearProgressIndicator;

/**
 * View binding for the home_workspaces_fragment layout, the workspaces list of the browse screen.
 */
public final class HomeWorkspacesFragmentBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * A ConstraintLayout Group, which sets the visibility of all the views it references together,
   * so one call shows or hides that whole set.
   */
  @NonNull
  public final Group emptyGroup;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LinearProgressIndicator refreshingProgressBar;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  private HomeWorkspacesFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull Group emptyGroup,
      @NonNull RecyclerView recyclerView,
      @NonNull LinearProgressIndicator refreshingProgressBar,
      @NonNull SwipeRefreshLayout swipeContainer) {
    this.rootView = rootView;
    this.emptyGroup = emptyGroup;
    this.recyclerView = recyclerView;
    this.refreshingProgressBar = refreshingProgressBar;
    this.swipeContainer = swipeContainer;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeWorkspacesFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root gets no container layout params and stays detached until the
    // caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeWorkspacesFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot stays false so the call returns the inflated root for bind; parent still shapes
    // its layout params, and addView then attaches it, which requires parent to be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.home_workspaces_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeWorkspacesFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and stop at the first null, with id already holding that view's
    // id for the message below.
    missingId: {
      id = R.id.empty_group;
      Group emptyGroup = ViewBindings.findChildViewById(rootView, id);
      if (emptyGroup == null) {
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

      return new HomeWorkspacesFragmentBinding((FrameLayout) rootView,
          emptyGroup, recyclerView, refreshingProgressBar, swipeContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
