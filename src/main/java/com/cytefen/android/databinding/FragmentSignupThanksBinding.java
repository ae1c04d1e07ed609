/*
 * Gives the fragment_signup_thanks layout a typed handle with a ConstraintLayout root and five
 * named children. inflate builds the tree and hands it to bind, which looks the children up in a
 * fixed order. The first id it cannot find stops binding with a NullPointerException that names
 * it.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;

public final class FragmentSignupThanksBinding {

  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView backArrow;

  @NonNull
  public final Button checkEmail;

  @NonNull
  public final TextView emailMessage;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView thanks;

  public FragmentSignupThanksBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backArrow, @NonNull Button checkEmail, @NonNull TextView emailMessage,
      @NonNull ImageView logo, @NonNull TextView thanks) {
    this.rootView = rootView;
    this.backArrow = backArrow;
    this.checkEmail = checkEmail;
    this.emailMessage = emailMessage;
    this.logo = logo;
    this.thanks = thanks;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSignupThanksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here. If attachToParent is true, the addView below
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_signup_thanks, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSignupThanksBinding bind(@NonNull View rootView) {
    // Worked case: if email_message is absent, back_arrow and check_email resolve, then id becomes
    // R.id.email_message and the lookup returns null. The break skips logo and thanks, and the
    // exception names email_message.
    int id;
    missingId: {
      id = R.id.back_arrow;
      ImageView backArrow = ViewBindings.findChildViewById(rootView, id);
      if (backArrow == null) {
        break missingId;
      }

      id = R.id.check_email;
      Button checkEmail = ViewBindings.findChildViewById(rootView, id);
      if (checkEmail == null) {
        break missingId;
      }

      id = R.id.email_message;
      TextView emailMessage = ViewBindings.findChildViewById(rootView, id);
      if (emailMessage == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.thanks;
      TextView thanks = ViewBindings.findChildViewById(rootView, id);
      if (thanks == null) {
        break missingId;
      }

      // The root is cast only here, so a root that is not a ConstraintLayout throws
      // ClassCastException after all five lookups have passed.
      return new FragmentSignupThanksBinding((ConstraintLayout) rootView, backArrow, checkEmail,
          emailMessage, logo, thanks);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
