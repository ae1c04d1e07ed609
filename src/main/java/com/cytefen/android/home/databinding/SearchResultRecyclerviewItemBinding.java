/*
 * Gives typed access to one search result row: a FrameLayout root holding a single text view,
 * which bind requires, throwing with its resource name when it is absent.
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
 * View binding for the search_result_recyclerview_item layout, one search result row.
 */
public final class SearchResultRecyclerviewItemBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView text;

  private SearchResultRecyclerviewItemBinding(@NonNull FrameLayout rootView,
      @NonNull TextView text) {
    this.rootView = rootView;
    this.text = text;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchResultRecyclerviewItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchResultRecyclerviewItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent only supplies layout params here; the row's root, not the parent, comes back and is
    // attached only on request, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.search_result_recyclerview_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchResultRecyclerviewItemBinding bind(@NonNull View rootView) {
    int id;
    // With only one required view, a break here always means R.id.text was not found.
    missingId: {
      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      return new SearchResultRecyclerviewItemBinding((FrameLayout) rootView,
          text);
    }
    // Builds the message from the full resource name of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
