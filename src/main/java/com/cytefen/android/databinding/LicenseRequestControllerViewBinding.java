/*
 * Binds license_request_controller_view: a CoordinatorLayout root holding an AppBarLayout, a
 * MaterialToolbar and a LicenseRequestView, each found by id. bind checks them in the order
 * app_bar, request_view, toolbar and reports only the first one missing. inflate just passes a
 * freshly inflated tree to bind and adds it to parent when asked.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.cytefen.android.R;
import com.cytefen.android.activity.send.LicenseRequestView;

public final class LicenseRequestControllerViewBinding {

  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final LicenseRequestView requestView;

  @NonNull
  public final MaterialToolbar toolbar;

  public LicenseRequestControllerViewBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull LicenseRequestView requestView,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.requestView = requestView;
    this.toolbar = toolbar;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LicenseRequestControllerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed only so layout params can be built. The explicit addView below does any
    // attaching and needs parent to be non-null.
    View root = inflater.inflate(R.layout.license_request_controller_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LicenseRequestControllerViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.request_view;
      // The LicenseRequestView type on this local casts the found view, so a view of another class
      // under request_view throws ClassCastException rather than the missing-view error.
      LicenseRequestView requestView = ViewBindings.findChildViewById(rootView, id);
      if (requestView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast only after all three children resolve, so a root of the wrong type fails
      // last.
      return new LicenseRequestControllerViewBinding((CoordinatorLayout) rootView, appBar,
          requestView, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
