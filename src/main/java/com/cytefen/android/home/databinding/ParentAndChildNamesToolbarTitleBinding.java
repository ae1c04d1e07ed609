/*
 * Gives typed access to a two-line toolbar title layout: inflate builds it, and bind finds the
 * child and parent name views under a LinearLayout root, throwing with the missing id if either is
 * absent.
 */
package com.cytefen.android.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.cytefen.android.home.R;

/**
 * View binding for the parent_and_child_names_toolbar_title layout, a toolbar title of two lines,
 * the parent's name over the child's.
 */
public final class ParentAndChildNamesToolbarTitleBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView childName;

  @NonNull
  public final TextView parentName;

  private ParentAndChildNamesToolbarTitleBinding(@NonNull LinearLayout rootView,
      @NonNull TextView childName,
      @NonNull TextView parentName) {
    this.rootView = rootView;
    this.childName = childName;
    this.parentName = parentName;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ParentAndChildNamesToolbarTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParentAndChildNamesToolbarTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating against parent without attaching returns this layout's own root, with params
    // fitted to parent; it is added afterwards only when attachToParent is true.
    View root = inflater.inflate(R.layout.parent_and_child_names_toolbar_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParentAndChildNamesToolbarTitleBinding bind(@NonNull View rootView) {
    int id;
    // Leaving this labelled block by break skips the return, and id then holds the id of the view
    // that was not found.
    missingId: {
      // Checked first, so when both views are absent the error names child_name.
      id = R.id.child_name;
      TextView childName = ViewBindings.findChildViewById(rootView, id);
      if (childName == null) {
        break missingId;
      }

      id = R.id.parent_name;
      TextView parentName = ViewBindings.findChildViewById(rootView, id);
      if (parentName == null) {
        break missingId;
      }

      return new ParentAndChildNamesToolbarTitleBinding((LinearLayout) rootView,
          childName, parentName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
