/*
 * Binds a list-header row of the home_header_recyclerview_item layout, a ConstraintLayout holding
 * one title TextView. inflate creates the row and passes it to bind, which looks up the title and
 * throws if it is absent.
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

public final class HomeHeaderRecyclerviewItemBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView headerTitle;

  public HomeHeaderRecyclerviewItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView headerTitle) {
    this.rootView = rootView;
    this.headerTitle = headerTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeHeaderRecyclerviewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is inflated against parent for its layout params and attached only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.home_header_recyclerview_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeHeaderRecyclerviewItemBinding bind(@NonNull View rootView) {
    // With only one child to find, a plain check replaces the labeled-block pattern the larger
    // bindings use.
    int id = R.id.header_title;
    TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
    if (headerTitle == null) {
      // The message carries the full resource name of header_title instead of its integer id.
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    // The root has to be a ConstraintLayout, or this cast throws ClassCastException.
    return new HomeHeaderRecyclerviewItemBinding((ConstraintLayout) rootView, headerTitle);
  }
}
