/*
 * Binds the freelist editing modal layout. Eight child views are found once and kept in final
 * fields under a ConstraintLayout root, among them a search EditText, a RecyclerView and a done
 * Button. inflate builds the view tree from the layout resource and passes its root to bind. bind
 * can also be called on a tree the caller has already inflated. bind checks each id in a fixed
 * order. On the first id it cannot find, it throws with that id's resource name instead of
 * returning a partial binding.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;

public final class MobileViewFreelistEditingModalBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Typed as a plain View, so callers get only generic View methods on it.
   */
  @NonNull
  public final View dividerLine;

  @NonNull
  public final Button freelistDone;

  @NonNull
  public final TextView freelistNoMatchesFound;

  @NonNull
  public final RecyclerView freelistRecyclerview;

  @NonNull
  public final EditText freelistSearchText;

  @NonNull
  public final TextView freelistSelectedCount;

  @NonNull
  public final TextView freelistTitle;

  @NonNull
  public final TextView freelistUnselectAll;

  public MobileViewFreelistEditingModalBinding(@NonNull ConstraintLayout rootView,
      @NonNull View dividerLine, @NonNull Button freelistDone,
      @NonNull TextView freelistNoMatchesFound, @NonNull RecyclerView freelistRecyclerview,
      @NonNull EditText freelistSearchText, @NonNull TextView freelistSelectedCount,
      @NonNull TextView freelistTitle, @NonNull TextView freelistUnselectAll) {
    this.rootView = rootView;
    this.dividerLine = dividerLine;
    this.freelistDone = freelistDone;
    this.freelistNoMatchesFound = freelistNoMatchesFound;
    this.freelistRecyclerview = freelistRecyclerview;
    this.freelistSearchText = freelistSearchText;
    this.freelistSelectedCount = freelistSelectedCount;
    this.freelistTitle = freelistTitle;
    this.freelistUnselectAll = freelistUnselectAll;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MobileViewFreelistEditingModalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving parent while attachToRoot is false lets its layout params apply to the root without
    // attaching it. parent must be non-null when attachToParent is true, since addView is called
    // on it.
    View root = inflater.inflate(R.layout.mobile_view_freelist_editing_modal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MobileViewFreelistEditingModalBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // Ids are checked in this order. If both freelist_done and freelist_title are absent, the
      // exception names freelist_done, the earlier of the two.
      id = R.id.divider_line;
      View dividerLine = ViewBindings.findChildViewById(rootView, id);
      if (dividerLine == null) {
        break missingId;
      }

      id = R.id.freelist_done;
      Button freelistDone = ViewBindings.findChildViewById(rootView, id);
      if (freelistDone == null) {
        break missingId;
      }

      id = R.id.freelist_no_matches_found;
      TextView freelistNoMatchesFound = ViewBindings.findChildViewById(rootView, id);
      if (freelistNoMatchesFound == null) {
        break missingId;
      }

      id = R.id.freelist_recyclerview;
      RecyclerView freelistRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (freelistRecyclerview == null) {
        break missingId;
      }

      id = R.id.freelist_search_text;
      EditText freelistSearchText = ViewBindings.findChildViewById(rootView, id);
      if (freelistSearchText == null) {
        break missingId;
      }

      id = R.id.freelist_selected_count;
      TextView freelistSelectedCount = ViewBindings.findChildViewById(rootView, id);
      if (freelistSelectedCount == null) {
        break missingId;
      }

      id = R.id.freelist_title;
      TextView freelistTitle = ViewBindings.findChildViewById(rootView, id);
      if (freelistTitle == null) {
        break missingId;
      }

      id = R.id.freelist_unselect_all;
      TextView freelistUnselectAll = ViewBindings.findChildViewById(rootView, id);
      if (freelistUnselectAll == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeed. The cast throws ClassCastException if the
      // root is anything but a ConstraintLayout.
      return new MobileViewFreelistEditingModalBinding((ConstraintLayout) rootView, dividerLine,
          freelistDone, freelistNoMatchesFound, freelistRecyclerview, freelistSearchText,
          freelistSelectedCount, freelistTitle, freelistUnselectAll);
    }
    // getResourceName turns the int id back into its full name of the form package:id/entry. For
    // example, the message ends in id/freelist_search_text when that lookup was the one that
    // failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
