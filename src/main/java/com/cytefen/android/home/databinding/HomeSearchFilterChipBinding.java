/*
 * Binds the home_search_filter_chip layout, whose root view is itself the Chip, so no child lookup
 * takes place and both fields refer to one object.
 */
package com.cytefen.android.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.chip.Chip;
import com.cytefen.android.home.R;

public final class HomeSearchFilterChipBinding {
  public final Chip rootView;

  public final Chip searchFilterChip;

  public HomeSearchFilterChipBinding(Chip rootView, Chip searchFilterChip) {
    this.rootView = rootView;
    this.searchFilterChip = searchFilterChip;
  }

  public Chip getRoot() {
    return rootView;
  }

  public static HomeSearchFilterChipBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.home_search_filter_chip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static HomeSearchFilterChipBinding bind(View rootView) {
    // Needed because a cast of null succeeds; without this check a binding with null fields would
    // be returned.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The chip is the root itself, so this is the same object the constructor also stores as
    // rootView.
    Chip searchFilterChip = (Chip) rootView;

    return new HomeSearchFilterChipBinding((Chip) rootView, searchFilterChip);
  }
}
