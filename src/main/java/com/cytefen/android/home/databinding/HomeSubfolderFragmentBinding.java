/*
 * Holds typed references to the views of the home_subfolder_fragment layout, whose root is a
 * FrameLayout. It follows the same flow as the sheets binding, inflate then bind then constructor,
 * but it also requires an app bar and toolbar, and it has two separate empty-state sets, infolder
 * and inworkspace. bind constructs the binding only after all 12 required child views are found;
 * the first missing one ends the lookups with an exception. Every field is final and non-null once
 * bind returns.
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

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.cytefen.android.home.R;

public final class HomeSubfolderFragmentBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final TextView infolderEmptyBody;

  /**
   * One of two ConstraintLayout Groups; setting a Group's visibility applies to all views it
   * references, so a caller can switch the infolder and inworkspace sets independently.
   */
  @NonNull
  public final Group infolderEmptyGroup;

  @NonNull
  public final ImageView infolderEmptyIcon;

  @NonNull
  public final TextView inworkspaceEmptyBody;

  /**
   * Second empty-state group, with its own body text and icon.
   */
  @NonNull
  public final Group inworkspaceEmptyGroup;

  @NonNull
  public final ImageView inworkspaceEmptyIcon;

  @NonNull
  public final MaterialToolbar materialToolbar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LinearProgressIndicator refreshingProgressBar;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  public HomeSubfolderFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull FloatingActionButton fab,
      @NonNull TextView infolderEmptyBody, @NonNull Group infolderEmptyGroup,
      @NonNull ImageView infolderEmptyIcon, @NonNull TextView inworkspaceEmptyBody,
      @NonNull Group inworkspaceEmptyGroup, @NonNull ImageView inworkspaceEmptyIcon,
      @NonNull MaterialToolbar materialToolbar, @NonNull RecyclerView recyclerView,
      @NonNull LinearProgressIndicator refreshingProgressBar,
      @NonNull SwipeRefreshLayout swipeContainer) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.fab = fab;
    this.infolderEmptyBody = infolderEmptyBody;
    this.infolderEmptyGroup = infolderEmptyGroup;
    this.infolderEmptyIcon = infolderEmptyIcon;
    this.inworkspaceEmptyBody = inworkspaceEmptyBody;
    this.inworkspaceEmptyGroup = inworkspaceEmptyGroup;
    this.inworkspaceEmptyIcon = inworkspaceEmptyIcon;
    this.materialToolbar = materialToolbar;
    this.recyclerView = recyclerView;
    this.refreshingProgressBar = refreshingProgressBar;
    this.swipeContainer = swipeContainer;
  }

  /**
   * Returns rootView as FrameLayout, the inflated root or the view given to bind.
   */
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeSubfolderFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the layout's root is returned and then bound, while parent
    // supplies layout parameters; attaching happens separately below and needs a non-null parent.
    View root = inflater.inflate(R.layout.home_subfolder_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding follows the optional addView, so a failing lookup leaves the root already inside
    // parent.
    return bind(root);
  }

  /**
   * Accepts any view whose tree contains these ids; the FrameLayout cast runs only after every
   * lookup passes, so a wrong root type throws ClassCastException instead of the missing-view
   * error.
   */
  @NonNull
  public static HomeSubfolderFragmentBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    missingId: {
      // Order matters for the message: lookups stop at the first absent id, so if app_bar_layout
      // and swipe_container are both missing, only app_bar_layout is named.
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.infolder_empty_body;
      TextView infolderEmptyBody = ViewBindings.findChildViewById(rootView, id);
      if (infolderEmptyBody == null) {
        break missingId;
      }

      id = R.id.infolder_empty_group;
      Group infolderEmptyGroup = ViewBindings.findChildViewById(rootView, id);
      if (infolderEmptyGroup == null) {
        break missingId;
      }

      id = R.id.infolder_empty_icon;
      ImageView infolderEmptyIcon = ViewBindings.findChildViewById(rootView, id);
      if (infolderEmptyIcon == null) {
        break missingId;
      }

      id = R.id.inworkspace_empty_body;
      TextView inworkspaceEmptyBody = ViewBindings.findChildViewById(rootView, id);
      if (inworkspaceEmptyBody == null) {
        break missingId;
      }

      id = R.id.inworkspace_empty_group;
      Group inworkspaceEmptyGroup = ViewBindings.findChildViewById(rootView, id);
      if (inworkspaceEmptyGroup == null) {
        break missingId;
      }

      id = R.id.inworkspace_empty_icon;
      ImageView inworkspaceEmptyIcon = ViewBindings.findChildViewById(rootView, id);
      if (inworkspaceEmptyIcon == null) {
        break missingId;
      }

      id = R.id.material_toolbar;
      MaterialToolbar materialToolbar = ViewBindings.findChildViewById(rootView, id);
      if (materialToolbar == null) {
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

      // Reached only when all 12 lookups returned non-null.
      return new HomeSubfolderFragmentBinding((FrameLayout) rootView, appBarLayout, fab,
          infolderEmptyBody, infolderEmptyGroup, infolderEmptyIcon, inworkspaceEmptyBody,
          inworkspaceEmptyGroup, inworkspaceEmptyIcon, materialToolbar, recyclerView,
          refreshingProgressBar, swipeContainer);
    }
    // Reached only through a break, so id is the id of the lookup that failed; getResourceName
    // gives its package:type/name form for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
