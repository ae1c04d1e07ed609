/*
 * Binds mobile_row_card_container, a ConstraintLayout root whose one required child is the
 * RowCardView under row_card_view. With a single lookup, bind does without the labeled block and
 * id variable and throws at once when that view is missing.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;
import com.cytefen.android.activity.sheet.view.mobile.RowCardView;

public final class MobileRowCardContainerBinding {

  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final RowCardView rowCardView;

  public MobileRowCardContainerBinding(@NonNull ConstraintLayout rootView,
      @NonNull RowCardView rowCardView) {
    this.rootView = rootView;
    this.rowCardView = rowCardView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MobileRowCardContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.mobile_row_card_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MobileRowCardContainerBinding bind(@NonNull View rootView) {

    RowCardView rowCardView = ViewBindings.findChildViewById(rootView, R.id.row_card_view);
    if (rowCardView == null) {
      String missingId = rootView.getResources().getResourceName(R.id.row_card_view);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root cast comes after the lookup, so a root of the wrong type fails only once
    // row_card_view has been found.
    return new MobileRowCardContainerBinding((ConstraintLayout) rootView, rowCardView);
  }
}
