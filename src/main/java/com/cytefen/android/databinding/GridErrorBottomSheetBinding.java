/*
 * Binds the grid_error_bottom_sheet layout: its LinearLayout root also serves as the bottomSheet
 * field, and three TextViews are found by id. Besides the usual three-argument inflate, a
 * one-argument form inflates with no parent and no attachment. bind checks the three ids in order
 * and throws on the first missing one.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;

public final class GridErrorBottomSheetBinding {

  @NonNull
  public final LinearLayout rootView;

  /**
   * The same object as rootView, because bind casts the root instead of looking this view up by
   * id.
   */
  @NonNull
  public final LinearLayout bottomSheet;

  @NonNull
  public final TextView deleteChanges;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final TextView retrySaving;

  public GridErrorBottomSheetBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomSheet, @NonNull TextView deleteChanges,
      @NonNull TextView errorMessage, @NonNull TextView retrySaving) {
    this.rootView = rootView;
    this.bottomSheet = bottomSheet;
    this.deleteChanges = deleteChanges;
    this.errorMessage = errorMessage;
    this.retrySaving = retrySaving;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GridErrorBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater has no parent to build layout params from, so the layout_
    // attributes on the layout's root element are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GridErrorBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.grid_error_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GridErrorBottomSheetBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a LinearLayout throws
      // ClassCastException at once rather than after the child checks.
      LinearLayout bottomSheet = (LinearLayout) rootView;

      id = R.id.delete_changes;
      TextView deleteChanges = ViewBindings.findChildViewById(rootView, id);
      if (deleteChanges == null) {
        break missingId;
      }

      id = R.id.error_message;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.retry_saving;
      TextView retrySaving = ViewBindings.findChildViewById(rootView, id);
      if (retrySaving == null) {
        break missingId;
      }

      return new GridErrorBottomSheetBinding((LinearLayout) rootView, bottomSheet, deleteChanges,
          errorMessage, retrySaving);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
