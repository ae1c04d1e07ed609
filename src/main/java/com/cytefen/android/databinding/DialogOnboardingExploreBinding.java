/*
 * Binds an onboarding dialog's frame to its close image, page pager, tab indicator and sign-up
 * button. Either inflate overload builds the layout and goes through bind. The one-argument form
 * uses no parent and does not attach. bind finds each child by id in the order close_button,
 * onboarding_explore_pager, pager_indicator, sign_up and throws naming the first one absent. On
 * success, every field is set.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cytefen.android.R;

public final class DialogOnboardingExploreBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ViewPager onboardingExplorePager;

  /**
   * Stored next to onboardingExplorePager, but this binding does not connect the two. Any link
   * between the tabs and the pager has to be made by the caller.
   */
  @NonNull
  public final TabLayout pagerIndicator;

  @NonNull
  public final Button signUp;

  public DialogOnboardingExploreBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView closeButton, @NonNull ViewPager onboardingExplorePager,
      @NonNull TabLayout pagerIndicator, @NonNull Button signUp) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.onboardingExplorePager = onboardingExplorePager;
    this.pagerIndicator = pagerIndicator;
    this.signUp = signUp;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOnboardingExploreBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params are not built from a parent, and the caller adds
    // the view itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOnboardingExploreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and then calls addView when asked. attachToParent as true therefore
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_onboarding_explore, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOnboardingExploreBinding bind(@NonNull View rootView) {
    // id holds the last id tried. With both pager_indicator and sign_up absent, the message names
    // pager_indicator.
    int id;
    missingId: {
      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.onboarding_explore_pager;
      ViewPager onboardingExplorePager = ViewBindings.findChildViewById(rootView, id);
      if (onboardingExplorePager == null) {
        break missingId;
      }

      id = R.id.pager_indicator;
      TabLayout pagerIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pagerIndicator == null) {
        break missingId;
      }

      id = R.id.sign_up;
      Button signUp = ViewBindings.findChildViewById(rootView, id);
      if (signUp == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails here with a ClassCastException, only after all four
      // lookups succeed.
      return new DialogOnboardingExploreBinding((FrameLayout) rootView, closeButton,
          onboardingExplorePager, pagerIndicator, signUp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
