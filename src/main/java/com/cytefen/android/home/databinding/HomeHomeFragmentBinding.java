/*
 * Binds the home_home_fragment layout: a ConstraintLayout with a custom toolbar holding barcode
 * and settings image buttons and a search button inside a LinearLayout, plus a TabLayout and a
 * ViewPager2. inflate creates the view tree and hands its root to bind, which resolves all seven
 * children by id in a fixed order. The first one that cannot be found ends the lookup with a
 * NullPointerException naming it, so a returned binding always has every field set.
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

public final class HomeHomeFragmentBinding {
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

  /**
   * Typed as a ConstraintLayout, not a toolbar widget, so toolbar APIs such as menus are not
   * available through this field.
   */
  @NonNull
  public final ConstraintLayout toolbar;

  @NonNull
  public final ViewPager2 viewPager;

  public HomeHomeFragmentBinding(@NonNull ConstraintLayout rootView,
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
  public static HomeHomeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated without attaching so that attachment follows attachToParent, while
    // parent still shapes its layout params.
    View root = inflater.inflate(R.layout.home_home_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeHomeFragmentBinding bind(@NonNull View rootView) {
    // On a missing child view, breaks out with its id to report it.
    int id;
    // id is set before each lookup, so whichever lookup fails first is the one reported. If
    // barcode_button and view_pager are both absent, only barcode_button appears in the message,
    // since the search stops at the first break.
    missingId: {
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

      // The toolbar is looked up after the buttons and search views it contains; a search below
      // the root finds nested views in either order.
      id = R.id.toolbar;
      ConstraintLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Requires a ConstraintLayout root; any other type throws ClassCastException.
      return new HomeHomeFragmentBinding((ConstraintLayout) rootView, barcodeButton,
          navbarSearchContainer, searchQuery, settingsButton, tabLayout, toolbar, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
