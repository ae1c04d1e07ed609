/*
 * Holds typed references to the views of the home_profile_settings_fragment layout, whose root is
 * a LinearLayout. The inflate method builds the view tree from the layout resource and passes its
 * root to bind. The bind method looks up each required child by id and throws if any is absent, so
 * any instance it returns has every field non-null. All fields are final and are set once in the
 * constructor, and getRoot hands the root to whatever displays it.
 */
package com.cytefen.android.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.cytefen.android.home.R;

public final class HomeProfileSettingsFragmentBinding {
  /**
   * Root of the inflated layout, as received by bind and cast to LinearLayout; getRoot returns
   * this same object.
   */
  public final LinearLayout rootView;

  public final AppBarLayout appBarLayout;

  /**
   * A ConstraintLayout helper that positions views against the edge of the views it references; it
   * is looked up and required like any visible child.
   */
  public final Barrier centerBarrier;

  public final TextView emailContent;

  public final TextView emailHeader;

  public final EditText firstNameEdit;

  public final TextView firstNameHeader;

  public final TextView languageContent;

  public final TextView languageHeader;

  public final EditText lastNameEdit;

  public final TextView lastNameHeader;

  public final MaterialToolbar materialToolbar;

  public final Button saveButton;

  public HomeProfileSettingsFragmentBinding(LinearLayout rootView, AppBarLayout appBarLayout,
      Barrier centerBarrier, TextView emailContent, TextView emailHeader, EditText firstNameEdit,
      TextView firstNameHeader, TextView languageContent, TextView languageHeader,
      EditText lastNameEdit, TextView lastNameHeader, MaterialToolbar materialToolbar,
      Button saveButton) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.centerBarrier = centerBarrier;
    this.emailContent = emailContent;
    this.emailHeader = emailHeader;
    this.firstNameEdit = firstNameEdit;
    this.firstNameHeader = firstNameHeader;
    this.languageContent = languageContent;
    this.languageHeader = languageHeader;
    this.lastNameEdit = lastNameEdit;
    this.lastNameHeader = lastNameHeader;
    this.materialToolbar = materialToolbar;
    this.saveButton = saveButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static HomeProfileSettingsFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Always passes false here, even when attaching, so the inflater reads layout params from
    // parent without adding the view; the add is done explicitly below. When attachToParent is
    // true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.home_profile_settings_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs after any attach, so if a required view is missing the exception is thrown with the
    // root already added to parent.
    return bind(root);
  }

  public static HomeProfileSettingsFragmentBinding bind(View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Each step sets id before its lookup, so a break leaves id holding the view that failed; the
    // return inside the block is reached only when all twelve lookups succeed.
    missingId: {
      id = R.id.app_bar_layout;
      // Searches rootView's descendants for the id and yields null when none matches, which is
      // what each null check tests.
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.center_barrier;
      Barrier centerBarrier = ViewBindings.findChildViewById(rootView, id);
      if (centerBarrier == null) {
        break missingId;
      }

      id = R.id.email_content;
      TextView emailContent = ViewBindings.findChildViewById(rootView, id);
      if (emailContent == null) {
        break missingId;
      }

      id = R.id.email_header;
      TextView emailHeader = ViewBindings.findChildViewById(rootView, id);
      if (emailHeader == null) {
        break missingId;
      }

      id = R.id.first_name_edit;
      EditText firstNameEdit = ViewBindings.findChildViewById(rootView, id);
      if (firstNameEdit == null) {
        break missingId;
      }

      id = R.id.first_name_header;
      TextView firstNameHeader = ViewBindings.findChildViewById(rootView, id);
      if (firstNameHeader == null) {
        break missingId;
      }

      id = R.id.language_content;
      TextView languageContent = ViewBindings.findChildViewById(rootView, id);
      if (languageContent == null) {
        break missingId;
      }

      id = R.id.language_header;
      TextView languageHeader = ViewBindings.findChildViewById(rootView, id);
      if (languageHeader == null) {
        break missingId;
      }

      id = R.id.last_name_edit;
      EditText lastNameEdit = ViewBindings.findChildViewById(rootView, id);
      if (lastNameEdit == null) {
        break missingId;
      }

      id = R.id.last_name_header;
      TextView lastNameHeader = ViewBindings.findChildViewById(rootView, id);
      if (lastNameHeader == null) {
        break missingId;
      }

      id = R.id.material_toolbar;
      MaterialToolbar materialToolbar = ViewBindings.findChildViewById(rootView, id);
      if (materialToolbar == null) {
        break missingId;
      }

      id = R.id.save_button;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new HomeProfileSettingsFragmentBinding((LinearLayout) rootView, appBarLayout,
          centerBarrier, emailContent, emailHeader, firstNameEdit, firstNameHeader, languageContent,
          languageHeader, lastNameEdit, lastNameHeader, materialToolbar, saveButton);
    }
    // Turns the numeric id into its full resource name for the message; for example, if only
    // email_header is absent, id still holds R.id.email_header from the step that broke, and the
    // message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    // No partially bound object is ever returned; callers either get every view or this exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
