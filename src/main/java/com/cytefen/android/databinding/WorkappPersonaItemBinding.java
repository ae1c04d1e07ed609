/*
 * Wraps one row of the work-app persona list, a LinearLayout root and the TextView named persona.
 * inflate creates the row unattached, adds it to parent only when attachToParent is true, and
 * binds it; bind fails if no persona view is found beneath the root.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;

public final class WorkappPersonaItemBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView persona;

  public WorkappPersonaItemBinding(@NonNull LinearLayout rootView, @NonNull TextView persona) {
    this.rootView = rootView;
    this.persona = persona;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WorkappPersonaItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that attaching depends only on attachToParent, while parent still
    // provides the layout params.
    View root = inflater.inflate(R.layout.workapp_persona_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WorkappPersonaItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.persona;
      TextView persona = ViewBindings.findChildViewById(rootView, id);
      if (persona == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after the persona lookup succeeds; a root of another
      // type then throws ClassCastException.
      return new WorkappPersonaItemBinding((LinearLayout) rootView, persona);
    }
    // Turns the missing persona id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
