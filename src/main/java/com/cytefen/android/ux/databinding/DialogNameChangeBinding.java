/*
 * Wraps the name-change dialog layout, whose ConstraintLayout root holds a checkbox and a text
 * field, both found by ID. inflate creates the view and passes it to bind, which either returns
 * the filled holder or throws NullPointerException naming the first child that was not found.
 */
package com.cytefen.android.ux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.ux.R;

public final class DialogNameChangeBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final EditText itemName;

  public DialogNameChangeBinding(@NonNull ConstraintLayout rootView, @NonNull CheckBox checkbox,
      @NonNull EditText itemName) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.itemName = itemName;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNameChangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_name_change, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNameChangeBinding bind(@NonNull View rootView) {
    // Holds the ID currently being looked up, so the error after a break names the exact child
    // that was absent.
    int id;
    missingId: {
      // The checkbox is checked first, so if both views are absent only the checkbox ID appears in
      // the message.
      id = R.id.checkbox;
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.item_name;
      EditText itemName = ViewBindings.findChildViewById(rootView, id);
      if (itemName == null) {
        break missingId;
      }

      // Passing a root that is not a ConstraintLayout throws ClassCastException here, after both
      // children were found.
      return new DialogNameChangeBinding((ConstraintLayout) rootView, checkbox, itemName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
