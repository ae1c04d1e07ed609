/*
 * Binds the template list footer layout, whose only required child is the pro link text view.
 * inflate inflates without attaching, optionally adds the root to parent, then calls bind. bind
 * looks the link up under the root and throws with its resource name if it is absent.
 */
package com.cytefen.android.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.onboarding.R;

public final class OnboardingTemplateListFooterBinding {
  public final ConstraintLayout rootView;

  public final TextView proLink;

  public OnboardingTemplateListFooterBinding(ConstraintLayout rootView,
      TextView proLink) {
    this.rootView = rootView;
    this.proLink = proLink;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * parent must be non-null when attachToParent is true, because the root is added with addView.
   */
  public static OnboardingTemplateListFooterBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.onboarding_template_list_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OnboardingTemplateListFooterBinding bind(View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.pro_link;
      TextView proLink = ViewBindings.findChildViewById(rootView, id);
      if (proLink == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new OnboardingTemplateListFooterBinding((ConstraintLayout) rootView, proLink);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
