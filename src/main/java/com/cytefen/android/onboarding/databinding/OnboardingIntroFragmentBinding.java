/*
 * Wraps the onboarding intro screen, a ConstraintLayout holding a button, a guideline, two images,
 * two title texts and a nested scrolling description block. inflate builds the tree from the
 * onboarding_intro_fragment layout and then calls bind. bind finds each required child by ID in a
 * fixed order and throws, naming the first one that is missing. The view found for the description
 * block goes to OnboardingIntroDescriptionViewBinding.bind, so that block's own children are
 * checked as well. getRoot returns the ConstraintLayout root.
 */
package com.cytefen.android.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.onboarding.R;

public final class OnboardingIntroFragmentBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button gotItButton;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ImageView onboardingTrialStartPageLogo;

  @NonNull
  public final TextView onboardingTrialStartPageTitle0;

  @NonNull
  public final TextView onboardingTrialStartPageTitle1;

  /**
   * A nested binding rather than a view; its rootView is the ScrollView found under
   * title2_scroll_view.
   */
  @NonNull
  public final OnboardingIntroDescriptionViewBinding title2ScrollView;

  public OnboardingIntroFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button gotItButton, @NonNull Guideline guideline, @NonNull ImageView image,
      @NonNull ImageView onboardingTrialStartPageLogo,
      @NonNull TextView onboardingTrialStartPageTitle0,
      @NonNull TextView onboardingTrialStartPageTitle1,
      @NonNull OnboardingIntroDescriptionViewBinding title2ScrollView) {
    this.rootView = rootView;
    this.gotItButton = gotItButton;
    this.guideline = guideline;
    this.image = image;
    this.onboardingTrialStartPageLogo = onboardingTrialStartPageLogo;
    this.onboardingTrialStartPageTitle0 = onboardingTrialStartPageTitle0;
    this.onboardingTrialStartPageTitle1 = onboardingTrialStartPageTitle1;
    this.title2ScrollView = title2ScrollView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingIntroFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params for it, but attachToRoot is
    // false, so the inflater does not attach. Attaching happens on the next line only when asked,
    // and either way bind receives the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.onboarding_intro_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingIntroFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Every failed check breaks out of this block with id still set to the ID being tried; only
    // when all seven lookups succeed is the return reached.
    missingId: {
      id = R.id.gotItButton;
      Button gotItButton = ViewBindings.findChildViewById(rootView, id);
      if (gotItButton == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.onboarding_trial_start_page_logo;
      ImageView onboardingTrialStartPageLogo = ViewBindings.findChildViewById(rootView, id);
      if (onboardingTrialStartPageLogo == null) {
        break missingId;
      }

      id = R.id.onboarding_trial_start_page_title0;
      TextView onboardingTrialStartPageTitle0 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingTrialStartPageTitle0 == null) {
        break missingId;
      }

      id = R.id.onboarding_trial_start_page_title1;
      TextView onboardingTrialStartPageTitle1 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingTrialStartPageTitle1 == null) {
        break missingId;
      }

      id = R.id.title2_scroll_view;
      // Fetched as a plain View because the nested bind does its own cast; if this view is not a
      // ScrollView, that cast throws ClassCastException.
      View title2ScrollView = ViewBindings.findChildViewById(rootView, id);
      if (title2ScrollView == null) {
        break missingId;
      }
      // Runs before the outer object exists, so a view missing inside the description block, say
      // checkmark_image_3, throws from the nested bind naming that inner ID rather than
      // title2_scroll_view.
      OnboardingIntroDescriptionViewBinding binding_title2ScrollView = OnboardingIntroDescriptionViewBinding.bind(title2ScrollView);

      // Casting the root requires the inflated layout's top element to be a ConstraintLayout.
      return new OnboardingIntroFragmentBinding((ConstraintLayout) rootView, gotItButton, guideline,
          image, onboardingTrialStartPageLogo, onboardingTrialStartPageTitle0,
          onboardingTrialStartPageTitle1, binding_title2ScrollView);
    }
    // For example, if guideline is absent, gotItButton has already been found, id is left at
    // R.id.guideline, and the message ends with its qualified name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
