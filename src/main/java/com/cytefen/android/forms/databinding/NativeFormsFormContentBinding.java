/*
 * Binds the form content layout, whose root is a NestedScrollView holding a brand decoration,
 * three message text views and a fields container. bind looks up the five children by ID in
 * declaration order and throws with the name of the first one missing. The root is exposed twice,
 * as rootView and as scrollView, and both refer to the same object. Only bind exists, so the view
 * is created elsewhere.
 */
package com.cytefen.android.forms.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.forms.R;

public final class NativeFormsFormContentBinding {
  @NonNull
  public final NestedScrollView rootView;

  @NonNull
  public final FrameLayout bottomBrandDecoration;

  @NonNull
  public final TextView confirmationMessage;

  @NonNull
  public final TextView draftMessage;

  @NonNull
  public final LinearLayout fieldsContainer;

  @NonNull
  public final TextView offlineMessage;

  @NonNull
  public final NestedScrollView scrollView;

  public NativeFormsFormContentBinding(@NonNull NestedScrollView rootView,
      @NonNull FrameLayout bottomBrandDecoration, @NonNull TextView confirmationMessage,
      @NonNull TextView draftMessage, @NonNull LinearLayout fieldsContainer,
      @NonNull TextView offlineMessage, @NonNull NestedScrollView scrollView) {
    this.rootView = rootView;
    this.bottomBrandDecoration = bottomBrandDecoration;
    this.confirmationMessage = confirmationMessage;
    this.draftMessage = draftMessage;
    this.fieldsContainer = fieldsContainer;
    this.offlineMessage = offlineMessage;
    this.scrollView = scrollView;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeFormsFormContentBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before it searches, so after a break id names exactly the missing child.
    // For example, if draft_message is absent, the decoration and confirmation_message have
    // already been found, and the exception names draft_message.
    missingId: {
      id = R.id.bottom_brand_decoration;
      FrameLayout bottomBrandDecoration = ViewBindings.findChildViewById(rootView, id);
      if (bottomBrandDecoration == null) {
        break missingId;
      }

      id = R.id.confirmation_message;
      TextView confirmationMessage = ViewBindings.findChildViewById(rootView, id);
      if (confirmationMessage == null) {
        break missingId;
      }

      id = R.id.draft_message;
      TextView draftMessage = ViewBindings.findChildViewById(rootView, id);
      if (draftMessage == null) {
        break missingId;
      }

      id = R.id.fields_container;
      LinearLayout fieldsContainer = ViewBindings.findChildViewById(rootView, id);
      if (fieldsContainer == null) {
        break missingId;
      }

      id = R.id.offline_message;
      TextView offlineMessage = ViewBindings.findChildViewById(rootView, id);
      if (offlineMessage == null) {
        break missingId;
      }

      // scrollView needs no lookup because it is the root. A root that is not a NestedScrollView
      // fails here with a ClassCastException rather than the missing-view exception.
      NestedScrollView scrollView = (NestedScrollView) rootView;

      return new NativeFormsFormContentBinding((NestedScrollView) rootView, bottomBrandDecoration,
          confirmationMessage, draftMessage, fieldsContainer, offlineMessage, scrollView);
    }
    // The message is built only on the break path, so a successful bind never resolves resource
    // names.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
