/*
 * Binds the sso_mfa_fragment layout, whose root view is itself a ComposeView. bind only checks for
 * null and casts, exposing the same view as both rootView and composeView. inflate never attaches
 * during inflation and adds the root to parent afterwards when asked.
 */
package com.cytefen.android.ssomfa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;

import com.cytefen.android.ssomfa.R;

public final class SsoMfaFragmentBinding {
  @NonNull
  public final ComposeView rootView;

  @NonNull
  public final ComposeView composeView;

  public SsoMfaFragmentBinding(@NonNull ComposeView rootView, @NonNull ComposeView composeView) {
    this.rootView = rootView;
    this.composeView = composeView;
  }

  @NonNull
  public ComposeView getRoot() {
    return rootView;
  }

  @NonNull
  public static SsoMfaFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sso_mfa_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SsoMfaFragmentBinding bind(@NonNull View rootView) {
    // The explicit check fails fast with a message naming rootView, before the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    ComposeView composeView = (ComposeView) rootView;

    return new SsoMfaFragmentBinding((ComposeView) rootView, composeView);
  }
}
