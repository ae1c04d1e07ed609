/*
 * Holds typed references to the eight required views of the home_recents_fragment layout, whose
 * root is a FrameLayout. They cover a swipe-refresh container with a RecyclerView, a linear
 * progress indicator, a floating action button and an empty-state title, body and icon. The
 * inflate method builds the tree and passes its root to bind. The bind method checks every child
 * id in turn and throws on the first one absent, so a returned binding never holds a null view.
 */
package com.cytefen.android.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.cytefen.android.home.R;

public final class HomeRecentsFragmentBinding {
  public final FrameLayout rootView;

  public final TextView emptyBody;

  /**
   * A ConstraintLayout Group draws nothing itself; it applies its visibility to the views it
   * references, and it is still required like the other children.
   */
  public final Group emptyGroup;

  public final ImageView emptyIcon;

  public final TextView emptyTitle;

  public final FloatingActionButton fab;

  public final RecyclerView recyclerView;

  public final LinearProgressIndicator refreshingProgressBar;

  /**
   * SwipeRefreshLayout that supplies the pull-to-refresh gesture; it is found by id rather than
   * being the root, which is the FrameLayout.
   */
  public final SwipeRefreshLayout swipeContainer;

  public HomeRecentsFragmentBinding(FrameLayout rootView, TextView emptyBody,
      Group emptyGroup, ImageView emptyIcon, TextView emptyTitle,
      FloatingActionButton fab, RecyclerView recyclerView,
      LinearProgressIndicator refreshingProgressBar,
      SwipeRefreshLayout swipeContainer) {
    this.rootView = rootView;
    this.emptyBody = emptyBody;
    this.emptyGroup = emptyGroup;
    this.emptyIcon = emptyIcon;
    this.emptyTitle = emptyTitle;
    this.fab = fab;
    this.recyclerView = recyclerView;
    this.refreshingProgressBar = refreshingProgressBar;
    this.swipeContainer = swipeContainer;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static HomeRecentsFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates detached so attaching happens only through the explicit addView below, which needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.home_recents_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The bind call runs after the attach, so a missing view surfaces as an exception after the
    // root has already joined parent.
    return bind(root);
  }

  public static HomeRecentsFragmentBinding bind(View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Eight lookups in declaration order; id is reassigned before each, so when a break occurs it
    // holds exactly the id that was not found.
    missingId: {
      id = R.id.empty_body;
      TextView emptyBody = ViewBindings.findChildViewById(rootView, id);
      if (emptyBody == null) {
        break missingId;
      }

      id = R.id.empty_group;
      Group emptyGroup = ViewBindings.findChildViewById(rootView, id);
      if (emptyGroup == null) {
        break missingId;
      }

      id = R.id.empty_icon;
      ImageView emptyIcon = ViewBindings.findChildViewById(rootView, id);
      if (emptyIcon == null) {
        break missingId;
      }

      id = R.id.empty_title;
      TextView emptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (emptyTitle == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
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

      // The cast fails with ClassCastException if the layout root is not a FrameLayout.
      return new HomeRecentsFragmentBinding((FrameLayout) rootView, emptyBody, emptyGroup,
          emptyIcon, emptyTitle, fab, recyclerView, refreshingProgressBar, swipeContainer);
    }
    // For example, if recycler_view is missing, id holds R.id.recycler_view and the message
    // reports that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
