/*
 * Inflates the search suggestion row layout and holds its root FrameLayout and its query TextView.
 * Both inflate overloads end in bind, which looks up the query view under the root and builds the
 * binding. If that view is missing, bind throws instead of returning a partial binding.
 */
package com.cytefen.android.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.cytefen.android.home.R;

/**
 * View binding for the search_suggestion_recyclerview_item layout, one search suggestion row.
 */
public final class SearchSuggestionRecyclerviewItemBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView query;

  private SearchSuggestionRecyclerviewItemBinding(@NonNull FrameLayout rootView,
      @NonNull TextView query) {
    this.rootView = rootView;
    this.query = query;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchSuggestionRecyclerviewItemBinding inflate(@NonNull LayoutInflater inflater) {
    // The layout is inflated with no parent and not attached, so the row gets no layout params
    // from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchSuggestionRecyclerviewItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params from it. Attaching is done
    // separately below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.search_suggestion_recyclerview_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchSuggestionRecyclerviewItemBinding bind(@NonNull View rootView) {
    int id;
    // A missing child breaks out of this labelled block to the error path below, so only a fully
    // found set of views reaches the constructor.
    missingId: {
      id = R.id.query;
      TextView query = ViewBindings.findChildViewById(rootView, id);
      if (query == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws ClassCastException.
      return new SearchSuggestionRecyclerviewItemBinding((FrameLayout) rootView,
          query);
    }
    // Names the missing view by its resource name, so the message shows which view was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
