/*
 * Binds the sso_mfa_activity layout to typed fields. inflate creates the view tree, and bind casts
 * its root to ConstraintLayout and finds the nav host FragmentContainerView child. The root is
 * stored twice, as rootView and rootLayout, because the root is the layout itself.
 */
package com.cytefen.android.ssomfa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.ssomfa.R;

public final class SsoMfaActivityBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final FragmentContainerView ssoNavHostFragment;

  public SsoMfaActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout rootLayout, @NonNull FragmentContainerView ssoNavHostFragment) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
    this.ssoNavHostFragment = ssoNavHostFragment;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SsoMfaActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SsoMfaActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, and the root is added afterwards, so attachToParent true needs a
    // non-null parent or addView throws.
    View root = inflater.inflate(R.layout.sso_mfa_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SsoMfaActivityBinding bind(@NonNull View rootView) {
    // A root that is not a ConstraintLayout throws ClassCastException here.
    ConstraintLayout rootLayout = (ConstraintLayout) rootView;

    int id;
    // The labeled block lets a failed lookup break out to the shared error path below. At that
    // point id still holds the missing ID, and the exception message names it.
    missingId: {
      id = R.id.sso_nav_host_fragment;
      FragmentContainerView ssoNavHostFragment = ViewBindings.findChildViewById(rootView, id);
      if (ssoNavHostFragment == null) {
        break missingId;
      }

      return new SsoMfaActivityBinding((ConstraintLayout) rootView, rootLayout, ssoNavHostFragment);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
