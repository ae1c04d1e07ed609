/*
 * Binds the home_notification_recyclerview_footer layout, a ConstraintLayout holding a single
 * footer TextView. inflate builds it and passes the root to bind, which looks up footerText and
 * throws if it is missing.
 */
package com.cytefen.android.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.home.R;

public final class HomeNotificationRecyclerviewFooterBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView footerText;

  public HomeNotificationRecyclerviewFooterBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView footerText) {
    this.rootView = rootView;
    this.footerText = footerText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeNotificationRecyclerviewFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false keeps attachment under the caller's control while parent
    // still supplies layout params.
    View root = inflater.inflate(R.layout.home_notification_recyclerview_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeNotificationRecyclerviewFooterBinding bind(@NonNull View rootView) {
    // One child means one check, so no labeled block is needed to track which id failed.
    int id = R.id.footer_text;
    TextView footerText = ViewBindings.findChildViewById(rootView, id);
    if (footerText == null) {
      // The exception message holds the full resource name of footer_text.
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    // The cast requires a ConstraintLayout root, or it throws ClassCastException.
    return new HomeNotificationRecyclerviewFooterBinding((ConstraintLayout) rootView, footerText);
  }
}
