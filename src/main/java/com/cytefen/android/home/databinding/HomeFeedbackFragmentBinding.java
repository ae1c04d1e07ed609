/*
 * Binds the home_feedback_fragment layout, whose LinearLayout root holds an app bar, a Material
 * toolbar and a WebFormView. inflate builds the layout and passes its root to bind, which finds
 * the three children by id and throws on the first one that is missing. The resulting fields are
 * final, so the references cannot change after construction.
 */
package com.cytefen.android.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.cytefen.android.home.R;
import com.cytefen.android.webview.view.WebFormView;

public final class HomeFeedbackFragmentBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final MaterialToolbar materialToolbar;

  @NonNull
  public final WebFormView webFormView;

  public HomeFeedbackFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull MaterialToolbar materialToolbar,
      @NonNull WebFormView webFormView) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.materialToolbar = materialToolbar;
    this.webFormView = webFormView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeFeedbackFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and adding the root by hand lets the caller choose
    // attachment while parent still supplies the layout params.
    View root = inflater.inflate(R.layout.home_feedback_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeFeedbackFragmentBinding bind(@NonNull View rootView) {
    // On a missing child view, breaks out with its id to report it.
    int id;
    // Lookups run app bar, toolbar, form view; if the app bar is missing, the exception names
    // app_bar_layout even when the others are missing too.
    missingId: {
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.material_toolbar;
      MaterialToolbar materialToolbar = ViewBindings.findChildViewById(rootView, id);
      if (materialToolbar == null) {
        break missingId;
      }

      id = R.id.web_form_view;
      WebFormView webFormView = ViewBindings.findChildViewById(rootView, id);
      if (webFormView == null) {
        break missingId;
      }

      // Needs a LinearLayout root; a root of another type throws ClassCastException here.
      return new HomeFeedbackFragmentBinding((LinearLayout) rootView, appBarLayout, materialToolbar,
          webFormView);
    }
    // getResourceName turns the id left from the failed lookup into a readable name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
