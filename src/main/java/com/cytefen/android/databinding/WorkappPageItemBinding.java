/*
 * Wraps one row of the work-app page list, a LinearLayout root and the TextView holding the page
 * title. inflate builds the row with parent's layout params, attaches it only when asked, and
 * binds it; bind requires a LinearLayout root containing a page_title view.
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

public final class WorkappPageItemBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView pageTitle;

  public WorkappPageItemBinding(@NonNull LinearLayout rootView, @NonNull TextView pageTitle) {
    this.rootView = rootView;
    this.pageTitle = pageTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WorkappPageItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the row while parent still supplies its
    // layout params; the flag below decides whether the row is added.
    View root = inflater.inflate(R.layout.workapp_page_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WorkappPageItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.page_title;
      TextView pageTitle = ViewBindings.findChildViewById(rootView, id);
      if (pageTitle == null) {
        break missingId;
      }

      // The LinearLayout cast runs only after page_title was found, so a missing title is reported
      // before a wrong root type would be.
      return new WorkappPageItemBinding((LinearLayout) rootView, pageTitle);
    }
    // Names the missing page_title id in the NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
