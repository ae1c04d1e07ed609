/*
 * Holds typed references to the views of the home_sheets_fragment layout, whose root is a
 * FrameLayout. inflate creates the layout, optionally attaches it to a parent and passes the root
 * to bind. bind looks up each of the 11 required child views by id and constructs the binding only
 * when all are found, otherwise it throws with the first missing id. Fields are final, so a
 * binding is tied to one view tree.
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

public final class HomeSheetsFragmentBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TextView emptyBody;

  @NonNull
  public final TextView emptyFilterBody;

  /**
   * A ConstraintLayout Group changes the visibility of every view it references, so this and
   * emptyGroup let a caller show or hide a whole set of views with one call.
   */
  @NonNull
  public final Group emptyFilterGroup;

  @NonNull
  public final ImageView emptyFilterIcon;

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

  /**
   * This indicator and swipeContainer are separate views; the binding only exposes both, and which
   * one shows refresh progress is up to the caller.
   */
  @NonNull
  public final LinearProgressIndicator refreshingProgressBar;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  /**
   * Assigns without checks; bind is the path that guarantees every argument was found, so direct
   * callers must supply non-null views themselves.
   */
  public HomeSheetsFragmentBinding(@NonNull FrameLayout rootView, @NonNull TextView emptyBody,
      @NonNull TextView emptyFilterBody, @NonNull Group emptyFilterGroup,
      @NonNull ImageView emptyFilterIcon, @NonNull Group emptyGroup, @NonNull ImageView emptyIcon,
      @NonNull TextView emptyTitle, @NonNull FloatingActionButton fab,
      @NonNull RecyclerView recyclerView,
      @NonNull LinearProgressIndicator refreshingProgressBar,
      @NonNull SwipeRefreshLayout swipeContainer) {
    this.rootView = rootView;
    this.emptyBody = emptyBody;
    this.emptyFilterBody = emptyFilterBody;
    this.emptyFilterGroup = emptyFilterGroup;
    this.emptyFilterIcon = emptyFilterIcon;
    this.emptyGroup = emptyGroup;
    this.emptyIcon = emptyIcon;
    this.emptyTitle = emptyTitle;
    this.fab = fab;
    this.recyclerView = recyclerView;
    this.refreshingProgressBar = refreshingProgressBar;
    this.swipeContainer = swipeContainer;
  }

  /**
   * Returns the root typed as FrameLayout, the same object inflate created or bind received.
   */
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeSheetsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's root instead of parent, while parent
    // still provides layout parameters; a non-null parent is needed when attachToParent is true,
    // since addView is then called on it.
    View root = inflater.inflate(R.layout.home_sheets_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // If bind throws here, a root already added to parent stays attached.
    return bind(root);
  }

  /**
   * The FrameLayout cast comes after all lookups, so a root of another type fails with
   * ClassCastException, not the missing-view error.
   */
  @NonNull
  public static HomeSheetsFragmentBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    // Checks run from empty_body to swipe_container and stop at the first absent id; for example,
    // with fab and recycler_view both missing, the message names fab only.
    missingId: {
      id = R.id.empty_body;
      TextView emptyBody = ViewBindings.findChildViewById(rootView, id);
      if (emptyBody == null) {
        break missingId;
      }

      id = R.id.empty_filter_body;
      TextView emptyFilterBody = ViewBindings.findChildViewById(rootView, id);
      if (emptyFilterBody == null) {
        break missingId;
      }

      id = R.id.empty_filter_group;
      Group emptyFilterGroup = ViewBindings.findChildViewById(rootView, id);
      if (emptyFilterGroup == null) {
        break missingId;
      }

      id = R.id.empty_filter_icon;
      ImageView emptyFilterIcon = ViewBindings.findChildViewById(rootView, id);
      if (emptyFilterIcon == null) {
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

      // Reached only when all 11 lookups returned non-null.
      return new HomeSheetsFragmentBinding((FrameLayout) rootView, emptyBody, emptyFilterBody,
          emptyFilterGroup, emptyFilterIcon, emptyGroup, emptyIcon, emptyTitle, fab, recyclerView,
          refreshingProgressBar, swipeContainer);
    }
    // Only a break leads here, so id holds the missing view's id, which getResourceName turns into
    // a package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
