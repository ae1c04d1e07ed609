/*
 * Binds the forced-upgrade screen: title, description, image, logo, continue and upgrade buttons,
 * top and lower containers and a nested scroll view, all under a LinearLayout root. inflate
 * creates the layout, then delegates to bind. bind resolves each child in a fixed order and throws
 * naming the first missing id. upgradeRequiredRoot is taken by casting the root rather than by
 * lookup, since findChildViewById searches only children, which leaves rootView and
 * upgradeRequiredRoot as one object.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;

public final class ForcedUpgradeFragmentBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Both continueButton and upgradeButton are required. The binding fails if either id is missing,
   * even where a caller uses only one.
   */
  @NonNull
  public final Button continueButton;

  @NonNull
  public final TextView forcedUpgradeDescription;

  @NonNull
  public final ImageView forcedUpgradeImage;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final LinearLayout lowerContainer;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final LinearLayout topContainer;

  @NonNull
  public final Button upgradeButton;

  /**
   * The same object as rootView, so visibility or padding changes made through either field apply
   * to both.
   */
  @NonNull
  public final LinearLayout upgradeRequiredRoot;

  @NonNull
  public final NestedScrollView upgradeRequiredScrollView;

  public ForcedUpgradeFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull Button continueButton, @NonNull TextView forcedUpgradeDescription,
      @NonNull ImageView forcedUpgradeImage, @NonNull ImageView logo,
      @NonNull LinearLayout lowerContainer, @NonNull TextView titleTextView,
      @NonNull LinearLayout topContainer, @NonNull Button upgradeButton,
      @NonNull LinearLayout upgradeRequiredRoot, @NonNull NestedScrollView upgradeRequiredScrollView) {
    this.rootView = rootView;
    this.continueButton = continueButton;
    this.forcedUpgradeDescription = forcedUpgradeDescription;
    this.forcedUpgradeImage = forcedUpgradeImage;
    this.logo = logo;
    this.lowerContainer = lowerContainer;
    this.titleTextView = titleTextView;
    this.topContainer = topContainer;
    this.upgradeButton = upgradeButton;
    this.upgradeRequiredRoot = upgradeRequiredRoot;
    this.upgradeRequiredScrollView = upgradeRequiredScrollView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ForcedUpgradeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attachToParent as true requires a non-null parent. The view is added before bind
    // runs.
    View root = inflater.inflate(R.layout.forced_upgrade_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ForcedUpgradeFragmentBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup, but not for the root cast. If only titleTextView is
    // absent, the message names titleTextView, and the later checks never run.
    int id;
    missingId: {
      id = R.id.continue_button;
      Button continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.forced_upgrade_description;
      TextView forcedUpgradeDescription = ViewBindings.findChildViewById(rootView, id);
      if (forcedUpgradeDescription == null) {
        break missingId;
      }

      id = R.id.forced_upgrade_image;
      ImageView forcedUpgradeImage = ViewBindings.findChildViewById(rootView, id);
      if (forcedUpgradeImage == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.lower_container;
      LinearLayout lowerContainer = ViewBindings.findChildViewById(rootView, id);
      if (lowerContainer == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.top_container;
      LinearLayout topContainer = ViewBindings.findChildViewById(rootView, id);
      if (topContainer == null) {
        break missingId;
      }

      id = R.id.upgrade_button;
      Button upgradeButton = ViewBindings.findChildViewById(rootView, id);
      if (upgradeButton == null) {
        break missingId;
      }

      // The root layout itself is the upgrade-required root
      LinearLayout upgradeRequiredRoot = (LinearLayout) rootView;

      // id is set again here so that a missing scroll view is reported under its own name and not
      // under upgrade_button. A root that is not a LinearLayout has already failed at the cast
      // above with a ClassCastException.
      id = R.id.upgrade_required_scroll_view;
      NestedScrollView upgradeRequiredScrollView = ViewBindings.findChildViewById(rootView, id);
      if (upgradeRequiredScrollView == null) {
        break missingId;
      }

      // Passes the root twice, as rootView and as upgradeRequiredRoot, matching the constructor's
      // parameter order.
      return new ForcedUpgradeFragmentBinding((LinearLayout) rootView, continueButton,
          forcedUpgradeDescription, forcedUpgradeImage, logo, lowerContainer, titleTextView,
          topContainer, upgradeButton, upgradeRequiredRoot, upgradeRequiredScrollView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
