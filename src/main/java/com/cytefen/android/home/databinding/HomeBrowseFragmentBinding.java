/*
 * Binds the home_browse_fragment layout: a ConstraintLayout root with a ConstraintLayout named
 * toolbar, a LinearLayout search container, a Button, two ImageButtons, a TabLayout and a
 * ViewPager2. inflate creates the tree and forwards its root to bind; bind resolves all seven
 * children from the root and returns a holder only when every one exists, otherwise it throws
 * naming the first id missing.
 */
package com.cytefen.android.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.cytefen.android.home.R;

@SuppressWarnings({"unchecked", "MismatchedReadAndWriteOfArray"})
public final class HomeBrowseFragmentBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageButton barcodeButton;

  @NonNull
  public final LinearLayout navbarSearchContainer;

  @NonNull
  public final Button searchQuery;

  @NonNull
  public final ImageButton settingsButton;

  @NonNull
  public final TabLayout tabLayout;

  // Here R.id.toolbar must be a ConstraintLayout, while the collection fragment binding reads the
  // same id as a MaterialToolbar; the id constant is shared, and the expected type comes from each
  // binding.
  @NonNull
  public final ConstraintLayout toolbar;

  @NonNull
  public final ViewPager2 viewPager;

  public HomeBrowseFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton barcodeButton, @NonNull LinearLayout navbarSearchContainer,
      @NonNull Button searchQuery, @NonNull ImageButton settingsButton,
      @NonNull TabLayout tabLayout, @NonNull ConstraintLayout toolbar,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.barcodeButton = barcodeButton;
    this.navbarSearchContainer = navbarSearchContainer;
    this.searchQuery = searchQuery;
    this.settingsButton = settingsButton;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeBrowseFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only lends layout params because attachToRoot is false; with attachToParent true the
    // root is added by hand and parent must not be null.
    View root = inflater.inflate(R.layout.home_browse_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeBrowseFragmentBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      // Seven lookups in field-name order; if tab_layout and view_pager are both missing, the
      // block is left at tab_layout and view_pager is never searched, so the message names
      // tab_layout.
      id = R.id.barcode_button;
      ImageButton barcodeButton = ViewBindings.findChildViewById(rootView, id);
      if (barcodeButton == null) {
        break missingId;
      }

      id = R.id.navbar_search_container;
      LinearLayout navbarSearchContainer = ViewBindings.findChildViewById(rootView, id);
      if (navbarSearchContainer == null) {
        break missingId;
      }

      id = R.id.search_query;
      Button searchQuery = ViewBindings.findChildViewById(rootView, id);
      if (searchQuery == null) {
        break missingId;
      }

      id = R.id.settings_button;
      ImageButton settingsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // The generic result is cast to ConstraintLayout on assignment, so a toolbar view of another
      // class throws ClassCastException instead of the missing-view error.
      ConstraintLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new HomeBrowseFragmentBinding((ConstraintLayout) rootView, barcodeButton,
          navbarSearchContainer, searchQuery, settingsButton, tabLayout, toolbar, viewPager);
    }
    // id holds the last value set before the break; getResourceName renders it as
    // package:type/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
