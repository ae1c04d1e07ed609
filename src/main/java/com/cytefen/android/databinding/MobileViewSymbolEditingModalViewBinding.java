/*
 * Binds the symbol editing modal: a ConstraintLayout root holding a divider View, a RecyclerView
 * and a title TextView. inflate builds the tree from the layout resource and passes the root to
 * bind. bind checks the three children in order, stops at the first one absent and throws with its
 * resource name.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;

public final class MobileViewSymbolEditingModalViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Plain View, so only generic View methods apply to it.
   */
  @NonNull
  public final View dividerLine;

  @NonNull
  public final RecyclerView symbolList;

  @NonNull
  public final TextView title;

  public MobileViewSymbolEditingModalViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull View dividerLine, @NonNull RecyclerView symbolList, @NonNull TextView title) {
    this.rootView = rootView;
    this.dividerLine = dividerLine;
    this.symbolList = symbolList;
    this.title = title;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MobileViewSymbolEditingModalViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving parent with attachToRoot false applies its layout params without attaching. parent
    // must be non-null when attachToParent is true, for addView.
    View root = inflater.inflate(R.layout.mobile_view_symbol_editing_modal_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MobileViewSymbolEditingModalViewBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // Checked first, so a root missing both divider_line and title reports divider_line.
      id = R.id.divider_line;
      View dividerLine = ViewBindings.findChildViewById(rootView, id);
      if (dividerLine == null) {
        break missingId;
      }

      id = R.id.symbol_list;
      RecyclerView symbolList = ViewBindings.findChildViewById(rootView, id);
      if (symbolList == null) {
        break missingId;
      }

      // The lookup searches only under this rootView. A view with the title id elsewhere in the
      // window does not satisfy it.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new MobileViewSymbolEditingModalViewBinding((ConstraintLayout) rootView, dividerLine,
          symbolList, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
