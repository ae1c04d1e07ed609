/*
 * Wraps one search-suggestion row, a RelativeLayout root holding a text label and two icons.
 * inflate creates the row unattached, attaches it when asked, and binds it; bind can also be
 * called directly on a row that was inflated elsewhere.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;

public final class ViewSearchSuggestionBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView imgClearHistory;

  @NonNull
  public final ImageView imgSearchHistory;

  @NonNull
  public final RelativeLayout layoutSearchHistoryItem;

  @NonNull
  public final TextView textSearchSuggestion;

  public ViewSearchSuggestionBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView imgClearHistory, @NonNull ImageView imgSearchHistory,
      @NonNull RelativeLayout layoutSearchHistoryItem, @NonNull TextView textSearchSuggestion) {
    this.rootView = rootView;
    this.imgClearHistory = imgClearHistory;
    this.imgSearchHistory = imgSearchHistory;
    this.layoutSearchHistoryItem = layoutSearchHistoryItem;
    this.textSearchSuggestion = textSearchSuggestion;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSearchSuggestionBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from parent
    // while leaving attachment to the flag; when attachToParent is true the row is added at the
    // end of parent's children.
    View root = inflater.inflate(R.layout.view_search_suggestion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSearchSuggestionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.img_clear_history;
      ImageView imgClearHistory = ViewBindings.findChildViewById(rootView, id);
      if (imgClearHistory == null) {
        break missingId;
      }

      id = R.id.img_search_history;
      ImageView imgSearchHistory = ViewBindings.findChildViewById(rootView, id);
      if (imgSearchHistory == null) {
        break missingId;
      }

      // The root itself serves as layoutSearchHistoryItem, so this field and rootView are the same
      // object; the cast throws ClassCastException for a root that is not a RelativeLayout, even
      // after both icon lookups have succeeded.
      RelativeLayout layoutSearchHistoryItem = (RelativeLayout) rootView;

      id = R.id.text_search_suggestion;
      TextView textSearchSuggestion = ViewBindings.findChildViewById(rootView, id);
      if (textSearchSuggestion == null) {
        break missingId;
      }

      return new ViewSearchSuggestionBinding((RelativeLayout) rootView, imgClearHistory,
          imgSearchHistory, layoutSearchHistoryItem, textSearchSuggestion);
    }
    // id still holds the failed lookup, so the message names the first missing view among
    // img_clear_history, img_search_history and text_search_suggestion, checked in that order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
