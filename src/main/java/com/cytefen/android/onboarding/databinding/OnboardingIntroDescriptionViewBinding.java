/*
 * Wraps an already inflated view tree whose root is a ScrollView and gives typed references to
 * three checkmark images, three bullet-point texts and a title text. The static bind method is the
 * only way to build one here. It looks up each required view by resource ID in a fixed order. If
 * one is absent, it stops and reports that view by name; otherwise it passes every view to the
 * constructor. Both rootView and title2ScrollView end up pointing at the same root object.
 */
package com.cytefen.android.onboarding.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.onboarding.R;

public final class OnboardingIntroDescriptionViewBinding {
  /**
   * Root of the wrapped tree; there is no getRoot accessor in this class, so callers read this
   * field directly.
   */
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final ImageView checkmarkImage1;

  @NonNull
  public final ImageView checkmarkImage2;

  @NonNull
  public final ImageView checkmarkImage3;

  @NonNull
  public final TextView onboardingTrialStartPageBulletPoint1;

  @NonNull
  public final TextView onboardingTrialStartPageBulletPoint2;

  @NonNull
  public final TextView onboardingTrialStartPageBulletPoint3;

  @NonNull
  public final TextView onboardingTrialStartPageTitle2;

  /**
   * Same instance as rootView, because bind casts the passed root again for this parameter rather
   * than looking up a child.
   */
  @NonNull
  public final ScrollView title2ScrollView;

  public OnboardingIntroDescriptionViewBinding(@NonNull ScrollView rootView,
      @NonNull ImageView checkmarkImage1, @NonNull ImageView checkmarkImage2,
      @NonNull ImageView checkmarkImage3, @NonNull TextView onboardingTrialStartPageBulletPoint1,
      @NonNull TextView onboardingTrialStartPageBulletPoint2,
      @NonNull TextView onboardingTrialStartPageBulletPoint3,
      @NonNull TextView onboardingTrialStartPageTitle2, @NonNull ScrollView title2ScrollView) {
    this.rootView = rootView;
    this.checkmarkImage1 = checkmarkImage1;
    this.checkmarkImage2 = checkmarkImage2;
    this.checkmarkImage3 = checkmarkImage3;
    this.onboardingTrialStartPageBulletPoint1 = onboardingTrialStartPageBulletPoint1;
    this.onboardingTrialStartPageBulletPoint2 = onboardingTrialStartPageBulletPoint2;
    this.onboardingTrialStartPageBulletPoint3 = onboardingTrialStartPageBulletPoint3;
    this.onboardingTrialStartPageTitle2 = onboardingTrialStartPageTitle2;
    this.title2ScrollView = title2ScrollView;
  }

  @NonNull
  public static OnboardingIntroDescriptionViewBinding bind(@NonNull View rootView) {
    // Keeps the ID of the lookup in progress, so a failed check leaves the block with id naming
    // exactly the view that was not found.
    int id;
    // Each break jumps past the return to the throw below; the return is reached only when all
    // seven lookups succeed.
    missingId: {
      id = R.id.checkmark_image_1;
      ImageView checkmarkImage1 = ViewBindings.findChildViewById(rootView, id);
      if (checkmarkImage1 == null) {
        break missingId;
      }

      id = R.id.checkmark_image_2;
      ImageView checkmarkImage2 = ViewBindings.findChildViewById(rootView, id);
      if (checkmarkImage2 == null) {
        break missingId;
      }

      id = R.id.checkmark_image_3;
      ImageView checkmarkImage3 = ViewBindings.findChildViewById(rootView, id);
      if (checkmarkImage3 == null) {
        break missingId;
      }

      id = R.id.onboarding_trial_start_page_bullet_point1;
      TextView onboardingTrialStartPageBulletPoint1 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingTrialStartPageBulletPoint1 == null) {
        break missingId;
      }

      id = R.id.onboarding_trial_start_page_bullet_point2;
      TextView onboardingTrialStartPageBulletPoint2 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingTrialStartPageBulletPoint2 == null) {
        break missingId;
      }

      id = R.id.onboarding_trial_start_page_bullet_point3;
      TextView onboardingTrialStartPageBulletPoint3 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingTrialStartPageBulletPoint3 == null) {
        break missingId;
      }

      id = R.id.onboarding_trial_start_page_title2;
      TextView onboardingTrialStartPageTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingTrialStartPageTitle2 == null) {
        break missingId;
      }

      // The root itself is cast here, so a root that is not a ScrollView fails with
      // ClassCastException, not with the missing-view error.
      ScrollView title2ScrollView = (ScrollView) rootView;

      return new OnboardingIntroDescriptionViewBinding((ScrollView) rootView, checkmarkImage1,
          checkmarkImage2, checkmarkImage3, onboardingTrialStartPageBulletPoint1,
          onboardingTrialStartPageBulletPoint2, onboardingTrialStartPageBulletPoint3,
          onboardingTrialStartPageTitle2, title2ScrollView);
    }
    // For example, if checkmark_image_2 is absent, id still holds R.id.checkmark_image_2,
    // getResourceName turns it into its qualified name ending in id/checkmark_image_2, the
    // exception carries that text, and the checks after it never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
