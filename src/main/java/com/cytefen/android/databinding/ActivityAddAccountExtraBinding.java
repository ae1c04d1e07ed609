/*
 * Wraps the extra view of the add account screen without any child lookups; bind rejects only a
 * null root.
 */
package com.cytefen.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;

public final class ActivityAddAccountExtraBinding {
  @NonNull
  public final View rootView;

  public ActivityAddAccountExtraBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public static ActivityAddAccountExtraBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ActivityAddAccountExtraBinding(rootView);
  }
}
