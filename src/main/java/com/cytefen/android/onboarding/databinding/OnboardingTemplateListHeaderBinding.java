/*
 * Binds the template list header layout, whose two required text views are a description and a
 * title under a ConstraintLayout root. inflate inflates detached, optionally adds the root to
 * parent, then calls bind. bind looks up description before title, so if both are absent the
 * exception names description.
 */
package com.cytefen.android.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.onboarding.R;

public final class OnboardingTemplateListHeaderBinding {
  public final TextView description;

  public final ConstraintLayout rootView;

  public final TextView title;

  public OnboardingTemplateListHeaderBinding(ConstraintLayout rootView,
      TextView description, TextView title) {
    this.rootView = rootView;
    this.description = description;
    this.title = title;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * parent must be non-null when attachToParent is true, as the root is added with addView.
   */
  public static OnboardingTemplateListHeaderBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.onboarding_template_list_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OnboardingTemplateListHeaderBinding bind(View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // This is reached only when both views were found; the cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new OnboardingTemplateListHeaderBinding((ConstraintLayout) rootView, description,
          title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
