/*
 * Binds the home_activity layout: a ConstraintLayout root with a BottomNavigationView and a
 * FragmentContainerView below it, plus the root itself exposed a second time as linearLayout. Two
 * inflate variants feed bind, which looks up the two children and throws naming the first one
 * missing.
 */
package com.cytefen.android.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.cytefen.android.home.R;

@SuppressWarnings({"unchecked", "MismatchedReadAndWriteOfArray"})
public final class HomeActivityBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavView;

  // Typed ConstraintLayout despite its name; when built by bind it is filled with the root view,
  // so it and rootView refer to the same object.
  @NonNull
  public final ConstraintLayout linearLayout;

  @NonNull
  public final FragmentContainerView navHostFragment;

  public HomeActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomNavigationView bottomNavView, @NonNull ConstraintLayout linearLayout,
      @NonNull FragmentContainerView navHostFragment) {
    this.rootView = rootView;
    this.bottomNavView = bottomNavView;
    this.linearLayout = linearLayout;
    this.navHostFragment = navHostFragment;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent with no attach, so the root gets no parent layout params and the null
    // parent never reaches addView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.home_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeActivityBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.bottom_nav_view;
      BottomNavigationView bottomNavView = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavView == null) {
        break missingId;
      }

      // No lookup or null check: the root itself is taken, since findChildViewById only searches
      // below the root; a root that is not a ConstraintLayout throws ClassCastException here,
      // before nav_host_fragment is checked.
      ConstraintLayout linearLayout = (ConstraintLayout) rootView;

      id = R.id.nav_host_fragment;
      FragmentContainerView navHostFragment = ViewBindings.findChildViewById(rootView, id);
      if (navHostFragment == null) {
        break missingId;
      }

      return new HomeActivityBinding((ConstraintLayout) rootView, bottomNavView, linearLayout,
          navHostFragment);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
