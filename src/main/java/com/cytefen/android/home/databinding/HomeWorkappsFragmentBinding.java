/*
 * Gives typed access to the work apps gallery layout: both inflate variants build the view tree
 * and pass its root to bind. bind finds the four required child views by id and either builds the
 * binding or throws naming the first one absent. Every field is final and set once, so a binding
 * belongs to exactly one inflated tree.
 */
package com.cytefen.android.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;
import com.cytefen.android.home.R;
import android.widget.ImageButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

/**
 * View binding for the home_workapps_fragment layout, the work apps gallery.
 */
public final class HomeWorkappsFragmentBinding {
  /**
   * bind casts the view it receives to ConstraintLayout, so a layout whose root is another type
   * fails with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LinearProgressIndicator refreshingProgressBar;

  @NonNull
  public final ImageButton settingsButton;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  private HomeWorkappsFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerView,
      @NonNull LinearProgressIndicator refreshingProgressBar,
      @NonNull ImageButton settingsButton,
      @NonNull SwipeRefreshLayout swipeContainer) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.refreshingProgressBar = refreshingProgressBar;
    this.settingsButton = settingsButton;
    this.swipeContainer = swipeContainer;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeWorkappsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeWorkappsFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater make layout params for that parent
    // yet still return the inflated root, not the parent, which is what bind needs; attaching then
    // happens by hand and needs a non-null parent.
    View root = inflater.inflate(R.layout.home_workapps_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeWorkappsFragmentBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break out of this labelled block leaves it naming the
    // first missing view; ViewBindings.findChildViewById searches the root's descendants, not the
    // root itself.
    missingId: {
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

      id = R.id.settings_button;
      ImageButton settingsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      id = R.id.swipe_container;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      return new HomeWorkappsFragmentBinding((ConstraintLayout) rootView,
          recyclerView, refreshingProgressBar, settingsButton, swipeContainer);
    }
    // Reached only through a break; the full resource name of the missing id goes into the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
