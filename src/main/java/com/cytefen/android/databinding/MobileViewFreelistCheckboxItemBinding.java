/*
 * Wraps the checklist row layout, keeping its ConstraintLayout root, its CheckBox and its name
 * TextView in final fields so callers reach them without lookups. A binding comes from inflate,
 * which builds the row from the layout resource and hands the root to bind, or from bind called on
 * a view that already exists. bind finds both children in order and throws if either is absent, so
 * it never returns a partial binding.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;

public final class MobileViewFreelistCheckboxItemBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CheckBox checklistItemCheckbox;

  @NonNull
  public final TextView checklistItemName;

  public MobileViewFreelistCheckboxItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox checklistItemCheckbox, @NonNull TextView checklistItemName) {
    this.rootView = rootView;
    this.checklistItemCheckbox = checklistItemCheckbox;
    this.checklistItemName = checklistItemName;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MobileViewFreelistCheckboxItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the parent supply layout params for the root
    // without adding it. When attachToParent is true, parent must be non-null, because addView is
    // then called on it.
    View root = inflater.inflate(R.layout.mobile_view_freelist_checkbox_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MobileViewFreelistCheckboxItemBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.checklist_item_checkbox;
      CheckBox checklistItemCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (checklistItemCheckbox == null) {
        break missingId;
      }

      id = R.id.checklist_item_name;
      TextView checklistItemName = ViewBindings.findChildViewById(rootView, id);
      if (checklistItemName == null) {
        break missingId;
      }

      // The root itself must be a ConstraintLayout, or this cast throws ClassCastException.
      return new MobileViewFreelistCheckboxItemBinding((ConstraintLayout) rootView,
          checklistItemCheckbox, checklistItemName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
