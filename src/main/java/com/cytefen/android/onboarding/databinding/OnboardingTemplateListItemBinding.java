/*
 * Binds one row of the template list: a category label, an image and a template name inside a
 * FrameLayout root. inflate inflates detached, optionally adds the root to parent, then delegates
 * to bind. bind looks the three views up in that order and throws naming the first one not found.
 */
package com.cytefen.android.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.cytefen.android.onboarding.R;

public final class OnboardingTemplateListItemBinding {
  public final TextView categoryLabel;

  public final ImageView image;

  public final FrameLayout rootView;

  public final TextView templateName;

  public OnboardingTemplateListItemBinding(FrameLayout rootView,
      TextView categoryLabel, ImageView image, TextView templateName) {
    this.rootView = rootView;
    this.categoryLabel = categoryLabel;
    this.image = image;
    this.templateName = templateName;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflating with false lets parent supply layout parameters without attaching; when
   * attachToParent is true, parent must be non-null for addView.
   */
  public static OnboardingTemplateListItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.onboarding_template_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OnboardingTemplateListItemBinding bind(View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.category_label;
      TextView categoryLabel = ViewBindings.findChildViewById(rootView, id);
      if (categoryLabel == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.template_name;
      TextView templateName = ViewBindings.findChildViewById(rootView, id);
      if (templateName == null) {
        break missingId;
      }

      // The cast requires a FrameLayout root and throws ClassCastException otherwise.
      return new OnboardingTemplateListItemBinding((FrameLayout) rootView, categoryLabel, image,
          templateName);
    }
    // If, say, the image and the template name are both absent, id is the image id here, since the
    // block was left at the first failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
