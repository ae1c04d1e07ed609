/*
 * Inflates or binds the whole cancel-account screen and exposes its views as final fields. bind
 * looks up the app bar, intro, progress bar, toolbar and success state under the root, in that
 * order. The intro and success-state views are handed to their own binding classes, which check
 * their inner buttons. The first lookup that fails stops the process and throws a
 * NullPointerException that names the missing resource.
 */
package com.cytefen.android.cancelaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.cytefen.android.cancelaccount.R;

public final class FragmentCancelAccountBinding {
  public final LinearLayout rootView;

  public final AppBarLayout appBarLayout;

  /**
   * A nested binding, so its button is reachable as cancelAccountIntro.cancelAccountButton.
   */
  public final CancelAccountIntroBinding cancelAccountIntro;

  public final ProgressBar cancelAccountProgressBar;

  public final MaterialToolbar materialToolbar;

  public final ConfirmationStateSuccessBinding successState;

  public FragmentCancelAccountBinding(@NonNull LinearLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull CancelAccountIntroBinding cancelAccountIntro,
      @NonNull ProgressBar cancelAccountProgressBar, @NonNull MaterialToolbar materialToolbar,
      @NonNull ConfirmationStateSuccessBinding successState) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.cancelAccountIntro = cancelAccountIntro;
    this.cancelAccountProgressBar = cancelAccountProgressBar;
    this.materialToolbar = materialToolbar;
    this.successState = successState;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCancelAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches to the parent here. Attaching is done by addView below, so it
    // happens before bind and the parent is still used for layout parameters.
    View root = inflater.inflate(R.layout.fragment_cancel_account, parent, false);
    // Passing attachToParent as true requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCancelAccountBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, and id is overwritten before each one. For example, if the
    // progress bar is missing, id holds R.id.cancel_account_progress_bar when the block exits, so
    // the error message names that view.
    missingId: {
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.cancel_account_intro;
      View cancelAccountIntro = ViewBindings.findChildViewById(rootView, id);
      if (cancelAccountIntro == null) {
        break missingId;
      }
      // This nested bind runs before the remaining lookups. A missing intro button throws from
      // there with its own id, before the progress bar is even checked.
      CancelAccountIntroBinding binding_cancelAccountIntro = CancelAccountIntroBinding.bind(cancelAccountIntro);

      id = R.id.cancel_account_progress_bar;
      ProgressBar cancelAccountProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (cancelAccountProgressBar == null) {
        break missingId;
      }

      id = R.id.material_toolbar;
      MaterialToolbar materialToolbar = ViewBindings.findChildViewById(rootView, id);
      if (materialToolbar == null) {
        break missingId;
      }

      id = R.id.success_state;
      View successState = ViewBindings.findChildViewById(rootView, id);
      if (successState == null) {
        break missingId;
      }
      ConfirmationStateSuccessBinding binding_successState = ConfirmationStateSuccessBinding.bind(successState);

      return new FragmentCancelAccountBinding((LinearLayout) rootView, appBarLayout,
          binding_cancelAccountIntro, cancelAccountProgressBar, materialToolbar,
          binding_successState);
    }
    // The message joins a fixed prefix with the full resource name of the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
