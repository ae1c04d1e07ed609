/*
 * Holds typed references to the views of the onboarding template details layout, built either by
 * inflating that layout or by looking views up under an existing root. inflate always inflates
 * without attaching, optionally adds the result to the parent, then hands the root to bind. bind
 * looks up each of the eight required child views in a fixed order. Any missing view aborts
 * binding with an exception naming that view's resource, so a binding returned by bind has every
 * field set.
 */
package com.cytefen.android.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.cytefen.android.onboarding.R;

public final class OnboardingTemplateDetailsFragmentBinding {
  public final AppBarLayout appBarLayout;

  public final Button createTemplate;

  public final TextView description;

  public final Guideline guideline0;

  public final ImageView image;

  public final MaterialToolbar materialToolbar;

  public final CheckBox quickAccess;

  /**
   * This is the same object passed to bind, cast to ConstraintLayout, so the layout's root must be
   * of that type.
   */
  public final ConstraintLayout rootView;

  public final TextView title;

  public OnboardingTemplateDetailsFragmentBinding(ConstraintLayout rootView,
      AppBarLayout appBarLayout, Button createTemplate,
      TextView description, Guideline guideline0, ImageView image,
      MaterialToolbar materialToolbar, CheckBox quickAccess,
      TextView title) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.createTemplate = createTemplate;
    this.description = description;
    this.guideline0 = guideline0;
    this.image = image;
    this.materialToolbar = materialToolbar;
    this.quickAccess = quickAccess;
    this.title = title;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passing false to the inflater lets parent supply layout parameters without attaching; when
   * attachToParent is true, parent must be non-null for addView.
   */
  public static OnboardingTemplateDetailsFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.onboarding_template_details_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OnboardingTemplateDetailsFragmentBinding bind(View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // id is updated before each lookup, so when a lookup returns null and the block is left, id
    // holds the missing view's id. For example, if both createTemplate and title are absent, only
    // createTemplate is reported because it is checked first.
    missingId: {
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.createTemplate;
      Button createTemplate = ViewBindings.findChildViewById(rootView, id);
      if (createTemplate == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.guideline0;
      Guideline guideline0 = ViewBindings.findChildViewById(rootView, id);
      if (guideline0 == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.material_toolbar;
      MaterialToolbar materialToolbar = ViewBindings.findChildViewById(rootView, id);
      if (materialToolbar == null) {
        break missingId;
      }

      id = R.id.quickAccess;
      CheckBox quickAccess = ViewBindings.findChildViewById(rootView, id);
      if (quickAccess == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // This is reached only after all eight lookups succeed; the cast throws ClassCastException
      // if the root is not a ConstraintLayout.
      return new OnboardingTemplateDetailsFragmentBinding((ConstraintLayout) rootView, appBarLayout,
          createTemplate, description, guideline0, image, materialToolbar, quickAccess, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
