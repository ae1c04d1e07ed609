/*
 * Holds typed references to the six required views of the home_pushintro_fragment layout, whose
 * root is a ConstraintLayout. The inflate method builds the tree and passes its root to bind. The
 * bind method looks each child up by id, stops at the first one missing and reports it by resource
 * name.
 */
package com.cytefen.android.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.home.R;

public final class HomePushintroFragmentBinding {
  public final ConstraintLayout rootView;

  public final TextView body;

  public final Button goToHome;

  public final Button goToSettings;

  public final ImageView icon;

  public final TextView subtitle;

  public final TextView title;

  public HomePushintroFragmentBinding(ConstraintLayout rootView, TextView body,
      Button goToHome, Button goToSettings, ImageView icon,
      TextView subtitle, TextView title) {
    this.rootView = rootView;
    this.body = body;
    this.goToHome = goToHome;
    this.goToSettings = goToSettings;
    this.icon = icon;
    this.subtitle = subtitle;
    this.title = title;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static HomePushintroFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the view is added at most once, by the explicit addView below;
    // parent must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.home_pushintro_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static HomePushintroFragmentBinding bind(View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Lookups run in a fixed order, body through title, and only the first missing id is reported;
    // if both icon and title were absent, the message would name icon, since it is checked first.
    missingId: {
      id = R.id.body;
      TextView body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }

      id = R.id.go_to_home;
      Button goToHome = ViewBindings.findChildViewById(rootView, id);
      if (goToHome == null) {
        break missingId;
      }

      id = R.id.go_to_settings;
      Button goToSettings = ViewBindings.findChildViewById(rootView, id);
      if (goToSettings == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new HomePushintroFragmentBinding((ConstraintLayout) rootView, body, goToHome,
          goToSettings, icon, subtitle, title);
    }
    // Converts the id left by the failed step into its resource name so the exception names the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
