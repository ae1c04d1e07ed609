/*
 * Wraps the forced-upgrade layout's views in typed final fields, so callers reach them without
 * repeated lookups. A caller either inflates the layout, which hands the new root to bind, or
 * passes an already inflated root to bind directly. bind looks up nine child views by id in a
 * fixed order and throws on the first one it cannot find. A binding that is returned therefore has
 * every looked-up view non-null.
 */
package com.cytefen.android.forcedupgrade.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.forcedupgrade.R;

public final class ForcedUpgradeActivityBinding {
  public final LinearLayout rootView;

  public final Button continueButton;

  public final TextView forcedUpgradeDescription;

  public final ImageView forcedUpgradeImage;

  public final ImageView logo;

  public final LinearLayout lowerContainer;

  public final TextView titleTextView;

  public final LinearLayout topContainer;

  public final Button upgradeButton;

  /**
   * Holds the same object as rootView, because bind casts the root view into both fields.
   */
  public final LinearLayout upgradeRequiredRoot;

  public final NestedScrollView upgradeRequiredScrollView;

  public ForcedUpgradeActivityBinding(LinearLayout rootView, Button continueButton,
      TextView forcedUpgradeDescription, ImageView forcedUpgradeImage, ImageView logo,
      LinearLayout lowerContainer, TextView titleTextView, LinearLayout topContainer,
      Button upgradeButton, LinearLayout upgradeRequiredRoot,
      NestedScrollView upgradeRequiredScrollView) {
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

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root gets no layout params from a
   * container.
   */
  public static ForcedUpgradeActivityBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ForcedUpgradeActivityBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Always inflates with attach set to false and then adds the root by hand. The returned root
    // is therefore the layout's own root, not the parent that LayoutInflater returns when it
    // attaches.
    View root = inflater.inflate(R.layout.forced_upgrade_activity, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ForcedUpgradeActivityBinding bind(View rootView) {
    // id always holds the id of the lookup in progress, so after a break the error message names
    // the view that was missing.
    int id;
    // Each failed lookup breaks out of this labeled block to the shared error path below, so the
    // throw is written once.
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

      // The root view itself serves as upgradeRequiredRoot; the cast throws ClassCastException if
      // the layout's root is not a LinearLayout.
      LinearLayout upgradeRequiredRoot = (LinearLayout) rootView;

      id = R.id.upgrade_required_scroll_view;
      NestedScrollView upgradeRequiredScrollView = ViewBindings.findChildViewById(rootView, id);
      if (upgradeRequiredScrollView == null) {
        break missingId;
      }

      // Reached only when all nine lookups have succeeded.
      return new ForcedUpgradeActivityBinding((LinearLayout) rootView, continueButton,
          forcedUpgradeDescription, forcedUpgradeImage, logo, lowerContainer, titleTextView,
          topContainer, upgradeButton, upgradeRequiredRoot, upgradeRequiredScrollView);
    }
    // For example, if logo is absent, id still holds the logo id, and getResourceName turns it
    // into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
