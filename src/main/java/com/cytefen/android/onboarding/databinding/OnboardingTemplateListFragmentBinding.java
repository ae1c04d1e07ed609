/*
 * Binds the onboarding template list screen: an app bar, its toolbar and the recycler view, all
 * found under a CoordinatorLayout root. inflate inflates detached, optionally attaches the root to
 * parent, and delegates to bind. bind checks the app bar, the toolbar and the recycler view in
 * that order and throws naming the first one that is missing.
 */
package com.cytefen.android.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.cytefen.android.onboarding.R;

public final class OnboardingTemplateListFragmentBinding {
  public final AppBarLayout appBarLayout;

  public final MaterialToolbar materialToolbar;

  /**
   * This is always the same object as rootView, because bind fills both from the root; it is an
   * alias, not a separate child.
   */
  public final CoordinatorLayout onboardingTemplateSelectionViewRoot;

  public final CoordinatorLayout rootView;

  public final RecyclerView recyclerView;

  public OnboardingTemplateListFragmentBinding(CoordinatorLayout rootView,
      AppBarLayout appBarLayout, MaterialToolbar materialToolbar,
      CoordinatorLayout onboardingTemplateSelectionViewRoot,
      RecyclerView recyclerView) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.materialToolbar = materialToolbar;
    this.onboardingTemplateSelectionViewRoot = onboardingTemplateSelectionViewRoot;
    this.recyclerView = recyclerView;
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * When attachToParent is true, parent must be non-null, since the root is added to it with
   * addView.
   */
  public static OnboardingTemplateListFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.onboarding_template_list_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OnboardingTemplateListFragmentBinding bind(View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.material_toolbar;
      MaterialToolbar materialToolbar = ViewBindings.findChildViewById(rootView, id);
      if (materialToolbar == null) {
        break missingId;
      }

      // No lookup happens here; the root itself is used. The cast throws ClassCastException if the
      // root is not a CoordinatorLayout, but only after the app bar and toolbar were found.
      CoordinatorLayout onboardingTemplateSelectionViewRoot = (CoordinatorLayout) rootView;

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new OnboardingTemplateListFragmentBinding((CoordinatorLayout) rootView, appBarLayout,
          materialToolbar, onboardingTemplateSelectionViewRoot, recyclerView);
    }
    // id still holds the last id tried, which is the one whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
