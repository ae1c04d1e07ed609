/*
 * Binds the home_item_bottom_sheet layout: a NestedScrollView root over a LinearLayout sheet with
 * a title, a metadata container and two plain View markers named actionsStart and metadataStart.
 * inflate builds the layout and passes its root to bind, which finds each of the five children by
 * id and throws on the first missing one. Rows from HomeItemBottomSheetMetadataBinding have a
 * title and value shape that suits them to metadataContainer, but this class adds nothing to it.
 */
package com.cytefen.android.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.home.R;

public final class HomeItemBottomSheetBinding {
  @NonNull
  public final NestedScrollView rootView;

  /**
   * Held as a bare View, so only View methods are available without a cast.
   */
  @NonNull
  public final View actionsStart;

  /**
   * A LinearLayout inside the scroll view, distinct from rootView, which is the NestedScrollView
   * itself.
   */
  @NonNull
  public final LinearLayout homeItemBottomSheet;

  @NonNull
  public final LinearLayout metadataContainer;

  @NonNull
  public final View metadataStart;

  @NonNull
  public final TextView objectTitle;

  public HomeItemBottomSheetBinding(@NonNull NestedScrollView rootView,
      @NonNull View actionsStart, @NonNull LinearLayout homeItemBottomSheet,
      @NonNull LinearLayout metadataContainer, @NonNull View metadataStart,
      @NonNull TextView objectTitle) {
    this.rootView = rootView;
    this.actionsStart = actionsStart;
    this.homeItemBottomSheet = homeItemBottomSheet;
    this.metadataContainer = metadataContainer;
    this.metadataStart = metadataStart;
    this.objectTitle = objectTitle;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeItemBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent for its layout params and attached only when attachToParent is true.
    View root = inflater.inflate(R.layout.home_item_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeItemBottomSheetBinding bind(@NonNull View rootView) {
    // On a missing child view, breaks out with its id to report it.
    int id;
    // The id assigned last before a break names the missing view; for example, a layout lacking
    // metadata_container reports that id even if metadata_start and object_title are missing too.
    missingId: {
      id = R.id.actions_start;
      View actionsStart = ViewBindings.findChildViewById(rootView, id);
      if (actionsStart == null) {
        break missingId;
      }

      id = R.id.home_item_bottom_sheet;
      LinearLayout homeItemBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (homeItemBottomSheet == null) {
        break missingId;
      }

      id = R.id.metadata_container;
      LinearLayout metadataContainer = ViewBindings.findChildViewById(rootView, id);
      if (metadataContainer == null) {
        break missingId;
      }

      id = R.id.metadata_start;
      View metadataStart = ViewBindings.findChildViewById(rootView, id);
      if (metadataStart == null) {
        break missingId;
      }

      id = R.id.object_title;
      TextView objectTitle = ViewBindings.findChildViewById(rootView, id);
      if (objectTitle == null) {
        break missingId;
      }

      // The root must be a NestedScrollView; another root type makes this cast throw
      // ClassCastException.
      return new HomeItemBottomSheetBinding((NestedScrollView) rootView, actionsStart,
          homeItemBottomSheet, metadataContainer, metadataStart, objectTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
