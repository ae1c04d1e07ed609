/*
 * Holds typed references to the views of the home_favorites_fragment layout: an empty-state group
 * with its icon, title and body, a floating action button, a list, a linear progress bar and a
 * swipe-to-refresh container. Callers get an instance either from inflate, which builds the layout
 * and then hands its root to bind, or from bind directly on a root they already inflated. bind
 * looks up every child by id and fails at the first one it cannot find, so a binding never holds a
 * null view.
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.cytefen.android.home.R;

public final class HomeFavoritesFragmentBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TextView emptyBody;

  /**
   * A ConstraintLayout Group: changing its visibility applies to every view it references, so the
   * empty state can be shown or hidden with one call.
   */
  @NonNull
  public final Group emptyGroup;

  @NonNull
  public final ImageView emptyIcon;

  @NonNull
  public final TextView emptyTitle;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LinearProgressIndicator refreshingProgressBar;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  /**
   * Only stores the references it is given and checks nothing; bind is the path that verifies each
   * view exists before calling it.
   */
  public HomeFavoritesFragmentBinding(@NonNull FrameLayout rootView, @NonNull TextView emptyBody,
      @NonNull Group emptyGroup, @NonNull ImageView emptyIcon, @NonNull TextView emptyTitle,
      @NonNull FloatingActionButton fab, @NonNull RecyclerView recyclerView,
      @NonNull LinearProgressIndicator refreshingProgressBar,
      @NonNull SwipeRefreshLayout swipeContainer) {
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

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeFavoritesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching, so the root gets layout params suited to parent
    // but is added only when attachToParent asks for it.
    View root = inflater.inflate(R.layout.home_favorites_fragment, parent, false);
    if (attachToParent) {
      // The view is added before bind runs; if bind then throws, the root stays in parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeFavoritesFragmentBinding bind(@NonNull View rootView) {
    // On a missing child view, breaks out with its id to report it.
    int id;
    // Each step sets id before its lookup, so after a break id names the view that failed. Lookups
    // run in field order and stop at the first gap: with empty_body present but empty_group
    // absent, the break leaves id at R.id.empty_group, and the views after it are never searched.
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

      // The root must itself be a FrameLayout; any other root type makes this cast throw
      // ClassCastException.
      return new HomeFavoritesFragmentBinding((FrameLayout) rootView, emptyBody, emptyGroup,
          emptyIcon, emptyTitle, fab, recyclerView, refreshingProgressBar, swipeContainer);
    }
    // Resolves the numeric id to its full resource name, in the form package:type/entry, so the
    // message names the missing view rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
