/*
 * Holds typed references to the views of the home_settings_fragment layout, so callers read fields
 * instead of repeating id lookups. inflate builds the layout, optionally adds it to a parent, and
 * hands the new root to bind. bind finds each of the 27 required child views by id and passes
 * them, with the root, to the constructor. Every field is final, so one binding always describes
 * the single view tree it was built from. A binding is never returned with a view missing; bind
 * throws instead.
 */
package com.cytefen.android.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.cytefen.android.home.R;

/**
 * Has no setters and no mutable state: after construction, callers only read the public fields and
 * getRoot.
 */
public final class HomeSettingsFragmentBinding {
  /**
   * When built through bind, this is the very view passed to bind, cast to LinearLayout, so the
   * layout's outermost element must be a LinearLayout.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView about;

  @NonNull
  public final TextView androidPushNotifications;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final TextView cancelAccount;

  @NonNull
  public final TextView contactUs;

  @NonNull
  public final TextView continuousSave;

  /**
   * A ConstraintLayout Barrier draws nothing and is positioned from other views' edges, yet bind
   * still treats it as required, so removing it from the layout makes bind throw.
   */
  @NonNull
  public final Barrier continuousSaveBarrier;

  @NonNull
  public final TextView continuousSaveLearnMore;

  /**
   * This and sheetEngineSwitch are the two SwitchCompat fields; the binding only exposes them, so
   * listeners and checked state are the holder's job.
   */
  @NonNull
  public final SwitchCompat continuousSaveSwitch;

  @NonNull
  public final TextView featureFlags;

  @NonNull
  public final TextView feedback;

  /**
   * Guidelines, like the barrier, are invisible positioning helpers that still must exist for bind
   * to succeed.
   */
  @NonNull
  public final Guideline guideLineEnd;

  @NonNull
  public final Guideline guidelineStart;

  @NonNull
  public final TextView help;

  @NonNull
  public final TextView kmmSheetEngine;

  @NonNull
  public final TextView learnMore;

  @NonNull
  public final MaterialToolbar materialToolbar;

  @NonNull
  public final TextView profileEmail;

  @NonNull
  public final TextView profileFullName;

  @NonNull
  public final ImageView profileImage;

  /**
   * A container of its own; views inside it, like any others, are found by searching under the
   * root passed to bind.
   */
  @NonNull
  public final ConstraintLayout profileTextContainer;

  @NonNull
  public final TextView pushNotifications;

  @NonNull
  public final TextView rateUs;

  @NonNull
  public final TextView resourcesHeader;

  @NonNull
  public final TextView settingsHeader;

  @NonNull
  public final SwitchCompat sheetEngineSwitch;

  @NonNull
  public final TextView signOut;

  public HomeSettingsFragmentBinding(@NonNull LinearLayout rootView, @NonNull TextView about,
      @NonNull TextView androidPushNotifications, @NonNull AppBarLayout appBarLayout,
      @NonNull TextView cancelAccount, @NonNull TextView contactUs,
      @NonNull TextView continuousSave, @NonNull Barrier continuousSaveBarrier,
      @NonNull TextView continuousSaveLearnMore, @NonNull SwitchCompat continuousSaveSwitch,
      @NonNull TextView featureFlags, @NonNull TextView feedback, @NonNull Guideline guideLineEnd,
      @NonNull Guideline guidelineStart, @NonNull TextView help, @NonNull TextView kmmSheetEngine,
      @NonNull TextView learnMore, @NonNull MaterialToolbar materialToolbar,
      @NonNull TextView profileEmail, @NonNull TextView profileFullName,
      @NonNull ImageView profileImage, @NonNull ConstraintLayout profileTextContainer,
      @NonNull TextView pushNotifications, @NonNull TextView rateUs,
      @NonNull TextView resourcesHeader, @NonNull TextView settingsHeader,
      @NonNull SwitchCompat sheetEngineSwitch, @NonNull TextView signOut) {
    this.rootView = rootView;
    this.about = about;
    this.androidPushNotifications = androidPushNotifications;
    this.appBarLayout = appBarLayout;
    this.cancelAccount = cancelAccount;
    this.contactUs = contactUs;
    this.continuousSave = continuousSave;
    this.continuousSaveBarrier = continuousSaveBarrier;
    this.continuousSaveLearnMore = continuousSaveLearnMore;
    this.continuousSaveSwitch = continuousSaveSwitch;
    this.featureFlags = featureFlags;
    this.feedback = feedback;
    this.guideLineEnd = guideLineEnd;
    this.guidelineStart = guidelineStart;
    this.help = help;
    this.kmmSheetEngine = kmmSheetEngine;
    this.learnMore = learnMore;
    this.materialToolbar = materialToolbar;
    this.profileEmail = profileEmail;
    this.profileFullName = profileFullName;
    this.profileImage = profileImage;
    this.profileTextContainer = profileTextContainer;
    this.pushNotifications = pushNotifications;
    this.rateUs = rateUs;
    this.resourcesHeader = resourcesHeader;
    this.settingsHeader = settingsHeader;
    this.sheetEngineSwitch = sheetEngineSwitch;
    this.signOut = signOut;
  }

  /**
   * Returns rootView with its concrete LinearLayout type: the view inflate created, or the one
   * given to bind.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates first, then binds, so the returned binding always wraps a freshly created tree from
   * R.layout.home_settings_fragment.
   */
  @NonNull
  public static HomeSettingsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout's own root rather than parent,
    // while parent, when given, still supplies the layout parameters.
    View root = inflater.inflate(R.layout.home_settings_fragment, parent, false);
    // With attachToParent true, parent must be non-null because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional attach, so if a lookup fails the inflated root has already been
    // added to parent when the exception is thrown.
    return bind(root);
  }

  /**
   * Works on any view whose tree holds the required ids, not only on one from inflate; the
   * LinearLayout cast happens only after all lookups pass, so a wrong root type surfaces as
   * ClassCastException, not as the missing-view error.
   */
  @NonNull
  public static HomeSettingsFragmentBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    // id is declared outside the labeled block so that, after a break, it still holds the id of
    // the lookup that failed.
    missingId: {
      // Lookups run in this fixed order and stop at the first absent view, so only one id is ever
      // reported: if both about and sign_out are missing, the message names about.
      id = R.id.about;
      TextView about = ViewBindings.findChildViewById(rootView, id);
      if (about == null) {
        break missingId;
      }

      id = R.id.android_push_notifications;
      TextView androidPushNotifications = ViewBindings.findChildViewById(rootView, id);
      if (androidPushNotifications == null) {
        break missingId;
      }

      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.cancel_account;
      TextView cancelAccount = ViewBindings.findChildViewById(rootView, id);
      if (cancelAccount == null) {
        break missingId;
      }

      id = R.id.contact_us;
      TextView contactUs = ViewBindings.findChildViewById(rootView, id);
      if (contactUs == null) {
        break missingId;
      }

      id = R.id.continuous_save;
      TextView continuousSave = ViewBindings.findChildViewById(rootView, id);
      if (continuousSave == null) {
        break missingId;
      }

      id = R.id.continuous_save_barrier;
      Barrier continuousSaveBarrier = ViewBindings.findChildViewById(rootView, id);
      if (continuousSaveBarrier == null) {
        break missingId;
      }

      id = R.id.continuous_save_learn_more;
      TextView continuousSaveLearnMore = ViewBindings.findChildViewById(rootView, id);
      if (continuousSaveLearnMore == null) {
        break missingId;
      }

      id = R.id.continuous_save_switch;
      SwitchCompat continuousSaveSwitch = ViewBindings.findChildViewById(rootView, id);
      if (continuousSaveSwitch == null) {
        break missingId;
      }

      // These ids are camelCase (featureFlags, guideLineEnd, guidelineStart) while the rest are
      // snake_case; the R.id name here must match the layout exactly, so renaming one side means
      // renaming the other.
      id = R.id.featureFlags;
      TextView featureFlags = ViewBindings.findChildViewById(rootView, id);
      if (featureFlags == null) {
        break missingId;
      }

      id = R.id.feedback;
      TextView feedback = ViewBindings.findChildViewById(rootView, id);
      if (feedback == null) {
        break missingId;
      }

      id = R.id.guideLineEnd;
      Guideline guideLineEnd = ViewBindings.findChildViewById(rootView, id);
      if (guideLineEnd == null) {
        break missingId;
      }

      id = R.id.guidelineStart;
      Guideline guidelineStart = ViewBindings.findChildViewById(rootView, id);
      if (guidelineStart == null) {
        break missingId;
      }

      id = R.id.help;
      TextView help = ViewBindings.findChildViewById(rootView, id);
      if (help == null) {
        break missingId;
      }

      id = R.id.kmm_sheet_engine;
      TextView kmmSheetEngine = ViewBindings.findChildViewById(rootView, id);
      if (kmmSheetEngine == null) {
        break missingId;
      }

      id = R.id.learn_more;
      TextView learnMore = ViewBindings.findChildViewById(rootView, id);
      if (learnMore == null) {
        break missingId;
      }

      id = R.id.material_toolbar;
      MaterialToolbar materialToolbar = ViewBindings.findChildViewById(rootView, id);
      if (materialToolbar == null) {
        break missingId;
      }

      id = R.id.profile_email;
      TextView profileEmail = ViewBindings.findChildViewById(rootView, id);
      if (profileEmail == null) {
        break missingId;
      }

      id = R.id.profile_full_name;
      TextView profileFullName = ViewBindings.findChildViewById(rootView, id);
      if (profileFullName == null) {
        break missingId;
      }

      id = R.id.profile_image;
      ImageView profileImage = ViewBindings.findChildViewById(rootView, id);
      if (profileImage == null) {
        break missingId;
      }

      id = R.id.profile_text_container;
      ConstraintLayout profileTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (profileTextContainer == null) {
        break missingId;
      }

      id = R.id.push_notifications;
      TextView pushNotifications = ViewBindings.findChildViewById(rootView, id);
      if (pushNotifications == null) {
        break missingId;
      }

      id = R.id.rate_us;
      TextView rateUs = ViewBindings.findChildViewById(rootView, id);
      if (rateUs == null) {
        break missingId;
      }

      id = R.id.resources_header;
      TextView resourcesHeader = ViewBindings.findChildViewById(rootView, id);
      if (resourcesHeader == null) {
        break missingId;
      }

      id = R.id.settings_header;
      TextView settingsHeader = ViewBindings.findChildViewById(rootView, id);
      if (settingsHeader == null) {
        break missingId;
      }

      id = R.id.sheet_engine_switch;
      SwitchCompat sheetEngineSwitch = ViewBindings.findChildViewById(rootView, id);
      if (sheetEngineSwitch == null) {
        break missingId;
      }

      id = R.id.sign_out;
      TextView signOut = ViewBindings.findChildViewById(rootView, id);
      if (signOut == null) {
        break missingId;
      }

      // Reached only when all 27 lookups returned non-null.
      return new HomeSettingsFragmentBinding((LinearLayout) rootView, about, androidPushNotifications,
          appBarLayout, cancelAccount, contactUs, continuousSave, continuousSaveBarrier,
          continuousSaveLearnMore, continuousSaveSwitch, featureFlags, feedback, guideLineEnd,
          guidelineStart, help, kmmSheetEngine, learnMore, materialToolbar, profileEmail,
          profileFullName, profileImage, profileTextContainer, pushNotifications, rateUs,
          resourcesHeader, settingsHeader, sheetEngineSwitch, signOut);
    }
    // The block is left only by a break, so id names the missing view; getResourceName turns it
    // into a package:type/name string for the message. The String reuses the label's name, which
    // Java allows because labels have their own namespace.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws rather than returning null, so no caller ever receives a partially filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
