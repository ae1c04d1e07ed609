/*
 * Binds the activity_workapp view tree, whose root is a WorkAppDrawerLayout, and keeps typed
 * references to its loading and content containers, the preview banner and its exit button, the
 * toolbar, the inner activity column and the nested drawer. inflate inflates the layout and hands
 * the root to bind. bind finds the seven children by id in order, builds a nested binding for the
 * drawer through WorkappDrawerBinding.bind, and casts the root. The first child that is not found
 * stops the search and throws with that child's resource name.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.cytefen.android.R;
import com.cytefen.android.activity.workapp.WorkAppDrawerLayout;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * View binding for the activity_workapp layout, the work app screen, a drawer layout whose content
 * column holds the toolbar, the preview banner and the page container, and whose drawer is the
 * work app side drawer.
 */
public final class ActivityWorkappBinding {
  @NonNull
  private final WorkAppDrawerLayout rootView;

  @NonNull
  public final FrameLayout appLoadingContainer;

  @NonNull
  public final FrameLayout contentContainer;

  /**
   * This is the same object as the root view, because bind sets both fields from the one cast.
   */
  @NonNull
  public final WorkAppDrawerLayout drawerLayout;

  @NonNull
  public final LinearLayout previewBanner;

  @NonNull
  public final Button previewExit;

  @NonNull
  public final MaterialToolbar rootToolbar;

  @NonNull
  public final LinearLayout workappActivityRoot;

  /**
   * A nested binding rather than a view, so the drawer's own children are reached through it.
   */
  @NonNull
  public final WorkappDrawerBinding workappDrawer;

  private ActivityWorkappBinding(@NonNull WorkAppDrawerLayout rootView,
      @NonNull FrameLayout appLoadingContainer,
      @NonNull FrameLayout contentContainer,
      @NonNull WorkAppDrawerLayout drawerLayout,
      @NonNull LinearLayout previewBanner,
      @NonNull Button previewExit,
      @NonNull MaterialToolbar rootToolbar,
      @NonNull LinearLayout workappActivityRoot,
      @NonNull WorkappDrawerBinding workappDrawer) {
    this.rootView = rootView;
    this.appLoadingContainer = appLoadingContainer;
    this.contentContainer = contentContainer;
    this.drawerLayout = drawerLayout;
    this.previewBanner = previewBanner;
    this.previewExit = previewExit;
    this.rootToolbar = rootToolbar;
    this.workappActivityRoot = workappActivityRoot;
    this.workappDrawer = workappDrawer;
  }

  @NonNull
  public WorkAppDrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWorkappBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWorkappBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The layout is inflated detached so that bind sees it before any attach. Passing parent only
    // supplies layout params.
    View root = inflater.inflate(R.layout.activity_workapp, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWorkappBinding bind(@NonNull View rootView) {
    int id;
    // Lookups stop at the first null, leaving id on the child that failed so the message names it.
    // Children earlier in the order are therefore reported first: if app_loading_container and
    // workapp_drawer are both missing, the message names app_loading_container.
    missingId: {
      id = R.id.app_loading_container;
      FrameLayout appLoadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (appLoadingContainer == null) {
        break missingId;
      }

      id = R.id.content_container;
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.preview_banner;
      LinearLayout previewBanner = ViewBindings.findChildViewById(rootView, id);
      if (previewBanner == null) {
        break missingId;
      }

      id = R.id.preview_exit;
      Button previewExit = ViewBindings.findChildViewById(rootView, id);
      if (previewExit == null) {
        break missingId;
      }

      id = R.id.root_toolbar;
      MaterialToolbar rootToolbar = ViewBindings.findChildViewById(rootView, id);
      if (rootToolbar == null) {
        break missingId;
      }

      id = R.id.workapp_activity_root;
      LinearLayout workappActivityRoot = ViewBindings.findChildViewById(rootView, id);
      if (workappActivityRoot == null) {
        break missingId;
      }

      id = R.id.workapp_drawer;
      // The drawer is found as a plain View because this class keeps its binding, not its type.
      View workappDrawer = ViewBindings.findChildViewById(rootView, id);
      if (workappDrawer == null) {
        break missingId;
      }
      // This runs only after the null check above, so WorkappDrawerBinding.bind never receives
      // null here.
      WorkappDrawerBinding binding_workappDrawer = WorkappDrawerBinding.bind(workappDrawer);

      // The root is cast only after every child lookup has succeeded. A root of another type
      // throws ClassCastException here rather than the missing-view exception.
      WorkAppDrawerLayout drawerLayout = (WorkAppDrawerLayout) rootView;

      return new ActivityWorkappBinding((WorkAppDrawerLayout) rootView,
          appLoadingContainer, contentContainer, drawerLayout, previewBanner, previewExit, rootToolbar, workappActivityRoot, binding_workappDrawer);
    }
    // getResourceName turns the numeric id of the missing child into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
