/*
 * Gives typed access to the sign-out dialog layout: bind requires the warning, checkbox and title
 * views and casts the root to LinearLayout. If a view is absent it throws naming the first absent
 * id instead of returning a partial binding.
 */
package com.cytefen.android.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.cytefen.android.home.R;

/**
 * View binding for the logout_dialog layout, the sign-out dialog with its title, the pending items
 * warning and the remember-me box.
 */
public final class LogoutDialogBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView pendingItemsWarning;

  /**
   * Being a CheckBox, its ticked state is available through isChecked.
   */
  @NonNull
  public final CheckBox rememberMe;

  @NonNull
  public final TextView title;

  private LogoutDialogBinding(@NonNull LinearLayout rootView,
      @NonNull TextView pendingItemsWarning,
      @NonNull CheckBox rememberMe,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.pendingItemsWarning = pendingItemsWarning;
    this.rememberMe = rememberMe;
    this.title = title;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LogoutDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is neither attached nor given container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LogoutDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater receives parent only for layout params; with attachToRoot false it returns the
    // dialog's own root, which is attached afterwards if asked.
    View root = inflater.inflate(R.layout.logout_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LogoutDialogBinding bind(@NonNull View rootView) {
    int id;
    // Three lookups in a fixed order; a break leaves id at the view that was not found.
    missingId: {
      id = R.id.pending_items_warning;
      TextView pendingItemsWarning = ViewBindings.findChildViewById(rootView, id);
      if (pendingItemsWarning == null) {
        break missingId;
      }

      id = R.id.remember_me;
      CheckBox rememberMe = ViewBindings.findChildViewById(rootView, id);
      if (rememberMe == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new LogoutDialogBinding((LinearLayout) rootView,
          pendingItemsWarning, rememberMe, title);
    }
    // getResourceName turns the numeric id into its readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
