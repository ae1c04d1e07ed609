/*
 * Gives typed, final references to the views of the home_notifications_settings_fragment layout, a
 * ConstraintLayout root holding an app bar, a toolbar, a guideline, a save button and five
 * label/switch pairs. inflate creates the tree from the layout and may attach it to a parent. It
 * always passes the root to bind, which resolves the fourteen children by id. bind either builds
 * the binding or throws on the first id it cannot find. The fields are set once in the
 * constructor, and getRoot hands back the root for display.
 */
package com.cytefen.android.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.cytefen.android.home.R;

public final class HomeNotificationsSettingsFragmentBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final TextView conversationsLabel;

  @NonNull
  public final SwitchCompat conversationsSwitch;

  /**
   * A ConstraintLayout Guideline only positions other views and draws nothing, but bind still
   * requires it under its id like any visible child.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final TextView licenseRequestsLabel;

  @NonNull
  public final SwitchCompat licenseRequestsSwitch;

  @NonNull
  public final MaterialToolbar materialToolbar;

  @NonNull
  public final TextView requestsLabel;

  @NonNull
  public final SwitchCompat requestsSwitch;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final TextView sharesLabel;

  @NonNull
  public final SwitchCompat sharesSwitch;

  @NonNull
  public final TextView sheetChangesLabel;

  @NonNull
  public final SwitchCompat sheetChangesSwitch;

  /**
   * Copies each argument into its field as given; nothing checks that the views belong together,
   * so bind is the path that ties them to one inflated layout.
   */
  public HomeNotificationsSettingsFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull TextView conversationsLabel,
      @NonNull SwitchCompat conversationsSwitch, @NonNull Guideline guideline,
      @NonNull TextView licenseRequestsLabel, @NonNull SwitchCompat licenseRequestsSwitch,
      @NonNull MaterialToolbar materialToolbar, @NonNull TextView requestsLabel,
      @NonNull SwitchCompat requestsSwitch, @NonNull Button saveButton,
      @NonNull TextView sharesLabel, @NonNull SwitchCompat sharesSwitch,
      @NonNull TextView sheetChangesLabel, @NonNull SwitchCompat sheetChangesSwitch) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.conversationsLabel = conversationsLabel;
    this.conversationsSwitch = conversationsSwitch;
    this.guideline = guideline;
    this.licenseRequestsLabel = licenseRequestsLabel;
    this.licenseRequestsSwitch = licenseRequestsSwitch;
    this.materialToolbar = materialToolbar;
    this.requestsLabel = requestsLabel;
    this.requestsSwitch = requestsSwitch;
    this.saveButton = saveButton;
    this.sharesLabel = sharesLabel;
    this.sharesSwitch = sharesSwitch;
    this.sheetChangesLabel = sheetChangesLabel;
    this.sheetChangesSwitch = sheetChangesSwitch;
  }

  /**
   * Always the same ConstraintLayout object that bind was given.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes parent to the inflater with attachToRoot false so layout parameters come from parent,
   * then calls addView itself; the returned binding therefore wraps the layout root, never the
   * parent. parent must be non-null whenever attachToParent is true, and a bind failure leaves the
   * view already added.
   */
  @NonNull
  public static HomeNotificationsSettingsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.home_notifications_settings_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks ids alphabetically and stops at the first gap: if the layout lacks guideline, the three
   * lookups before it succeed, the exception names guideline, and later ids such as save_button
   * are never checked.
   */
  @NonNull
  public static HomeNotificationsSettingsFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // Any null result breaks out to the error path; success returns from inside the block, so code
    // after it runs only on failure.
    missingId: {
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.conversations_label;
      TextView conversationsLabel = ViewBindings.findChildViewById(rootView, id);
      if (conversationsLabel == null) {
        break missingId;
      }

      id = R.id.conversations_switch;
      SwitchCompat conversationsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (conversationsSwitch == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.license_requests_label;
      TextView licenseRequestsLabel = ViewBindings.findChildViewById(rootView, id);
      if (licenseRequestsLabel == null) {
        break missingId;
      }

      id = R.id.license_requests_switch;
      SwitchCompat licenseRequestsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (licenseRequestsSwitch == null) {
        break missingId;
      }

      id = R.id.material_toolbar;
      MaterialToolbar materialToolbar = ViewBindings.findChildViewById(rootView, id);
      if (materialToolbar == null) {
        break missingId;
      }

      id = R.id.requests_label;
      TextView requestsLabel = ViewBindings.findChildViewById(rootView, id);
      if (requestsLabel == null) {
        break missingId;
      }

      id = R.id.requests_switch;
      SwitchCompat requestsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (requestsSwitch == null) {
        break missingId;
      }

      id = R.id.save_button;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.shares_label;
      TextView sharesLabel = ViewBindings.findChildViewById(rootView, id);
      if (sharesLabel == null) {
        break missingId;
      }

      id = R.id.shares_switch;
      SwitchCompat sharesSwitch = ViewBindings.findChildViewById(rootView, id);
      if (sharesSwitch == null) {
        break missingId;
      }

      id = R.id.sheet_changes_label;
      TextView sheetChangesLabel = ViewBindings.findChildViewById(rootView, id);
      if (sheetChangesLabel == null) {
        break missingId;
      }

      id = R.id.sheet_changes_switch;
      SwitchCompat sheetChangesSwitch = ViewBindings.findChildViewById(rootView, id);
      if (sheetChangesSwitch == null) {
        break missingId;
      }

      // Reached only with all fourteen children found; the root cast fails with a
      // ClassCastException if the layout's top view is not a ConstraintLayout.
      return new HomeNotificationsSettingsFragmentBinding((ConstraintLayout) rootView, appBarLayout,
          conversationsLabel, conversationsSwitch, guideline, licenseRequestsLabel,
          licenseRequestsSwitch, materialToolbar, requestsLabel, requestsSwitch, saveButton,
          sharesLabel, sharesSwitch, sheetChangesLabel, sheetChangesSwitch);
    }
    // id holds the failed lookup's value, resolved to its full resource name so the message
    // identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
