/*
 * Holds typed references to the twenty required views of the home_search_fragment layout, whose
 * root is a ConstraintLayout. They include a toolbar and app bar, a text input wrapping the query
 * field, a scrollable chip group of filters and separate RecyclerViews for suggestions and
 * results. The layout also holds a progress bar, a result count and an empty-state title, text,
 * icon and group. The inflate method builds the tree from the layout resource and hands its root
 * to bind. The bind method resolves every id in a fixed order and throws, naming the first missing
 * view, so any binding it returns is complete.
 */
package com.cytefen.android.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputLayout;
import com.cytefen.android.home.R;

public final class HomeSearchFragmentBinding {
  public final ConstraintLayout rootView;

  public final AppBarLayout appBarLayout;

  /**
   * ConstraintLayout Barrier positioned from the edges of the views it references; it is required
   * like every other child.
   */
  public final Barrier barrier;

  public final Button clearHistory;

  /**
   * ConstraintLayout Group whose visibility is applied to the views it references.
   */
  public final Group emptystateGroup;

  public final ImageView emptystateIcon;

  public final TextView emptystateText;

  public final TextView emptystateTitle;

  public final ImageView filters;

  public final FrameLayout filtersContainer;

  public final MaterialToolbar materialToolbar;

  public final ProgressBar progressBar;

  public final TextView recentSearches;

  /**
   * Distinct from suggestionsRecyclerView; the two are found by different ids and neither stands
   * in for the other.
   */
  public final RecyclerView resultsRecyclerView;

  public final HorizontalScrollView scrollChips;

  /**
   * ChipGroup inside scrollChips; the HorizontalScrollView supplies the sideways scrolling that
   * the group itself lacks.
   */
  public final ChipGroup searchFilterChipgroup;

  /**
   * TextInputLayout container for the query field; it and searchQuery are looked up by their own
   * ids, so both must exist.
   */
  public final TextInputLayout searchInput;

  public final EditText searchQuery;

  public final TextView searchResultCount;

  /**
   * Typed as a plain View, so any view class carrying this id satisfies the lookup.
   */
  public final View separator;

  public final RecyclerView suggestionsRecyclerView;

  /**
   * Parameters follow field order, and bind passes its locals in the same order; adding or
   * removing a view means changing the fields, this signature and the call in bind together.
   */
  public HomeSearchFragmentBinding(ConstraintLayout rootView,
      AppBarLayout appBarLayout, Barrier barrier, Button clearHistory,
      Group emptystateGroup, ImageView emptystateIcon,
      TextView emptystateText, TextView emptystateTitle,
      ImageView filters, FrameLayout filtersContainer,
      MaterialToolbar materialToolbar, ProgressBar progressBar,
      TextView recentSearches, RecyclerView resultsRecyclerView,
      HorizontalScrollView scrollChips, ChipGroup searchFilterChipgroup,
      TextInputLayout searchInput, EditText searchQuery,
      TextView searchResultCount, View separator,
      RecyclerView suggestionsRecyclerView) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.barrier = barrier;
    this.clearHistory = clearHistory;
    this.emptystateGroup = emptystateGroup;
    this.emptystateIcon = emptystateIcon;
    this.emptystateText = emptystateText;
    this.emptystateTitle = emptystateTitle;
    this.filters = filters;
    this.filtersContainer = filtersContainer;
    this.materialToolbar = materialToolbar;
    this.progressBar = progressBar;
    this.recentSearches = recentSearches;
    this.resultsRecyclerView = resultsRecyclerView;
    this.scrollChips = scrollChips;
    this.searchFilterChipgroup = searchFilterChipgroup;
    this.searchInput = searchInput;
    this.searchQuery = searchQuery;
    this.searchResultCount = searchResultCount;
    this.separator = separator;
    this.suggestionsRecyclerView = suggestionsRecyclerView;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static HomeSearchFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates detached so that attaching happens only through the explicit addView below; parent
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.home_search_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any attach, so a missing view throws with the root already inside
    // parent.
    return bind(root);
  }

  public static HomeSearchFragmentBinding bind(View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Twenty lookups, app_bar_layout first and suggestions_recycler_view last; the first null
    // breaks out, leaving id set to that view, and later ids are never checked.
    missingId: {
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.clear_history;
      Button clearHistory = ViewBindings.findChildViewById(rootView, id);
      if (clearHistory == null) {
        break missingId;
      }

      id = R.id.emptystate_group;
      Group emptystateGroup = ViewBindings.findChildViewById(rootView, id);
      if (emptystateGroup == null) {
        break missingId;
      }

      id = R.id.emptystate_icon;
      ImageView emptystateIcon = ViewBindings.findChildViewById(rootView, id);
      if (emptystateIcon == null) {
        break missingId;
      }

      id = R.id.emptystate_text;
      TextView emptystateText = ViewBindings.findChildViewById(rootView, id);
      if (emptystateText == null) {
        break missingId;
      }

      id = R.id.emptystate_title;
      TextView emptystateTitle = ViewBindings.findChildViewById(rootView, id);
      if (emptystateTitle == null) {
        break missingId;
      }

      id = R.id.filters;
      ImageView filters = ViewBindings.findChildViewById(rootView, id);
      if (filters == null) {
        break missingId;
      }

      id = R.id.filters_container;
      FrameLayout filtersContainer = ViewBindings.findChildViewById(rootView, id);
      if (filtersContainer == null) {
        break missingId;
      }

      id = R.id.material_toolbar;
      MaterialToolbar materialToolbar = ViewBindings.findChildViewById(rootView, id);
      if (materialToolbar == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recent_searches;
      TextView recentSearches = ViewBindings.findChildViewById(rootView, id);
      if (recentSearches == null) {
        break missingId;
      }

      id = R.id.results_recycler_view;
      RecyclerView resultsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (resultsRecyclerView == null) {
        break missingId;
      }

      id = R.id.scroll_chips;
      HorizontalScrollView scrollChips = ViewBindings.findChildViewById(rootView, id);
      if (scrollChips == null) {
        break missingId;
      }

      id = R.id.search_filter_chipgroup;
      // Found by id like any child even though it sits inside scrollChips, since the search covers
      // all descendants of rootView.
      ChipGroup searchFilterChipgroup = ViewBindings.findChildViewById(rootView, id);
      if (searchFilterChipgroup == null) {
        break missingId;
      }

      id = R.id.search_input;
      TextInputLayout searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.search_query;
      // The EditText is found by its own id rather than fetched from searchInput.
      EditText searchQuery = ViewBindings.findChildViewById(rootView, id);
      if (searchQuery == null) {
        break missingId;
      }

      id = R.id.search_result_count;
      TextView searchResultCount = ViewBindings.findChildViewById(rootView, id);
      if (searchResultCount == null) {
        break missingId;
      }

      id = R.id.separator;
      // A plain View result needs no particular widget class; only absence of the id breaks.
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.suggestions_recycler_view;
      RecyclerView suggestionsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (suggestionsRecyclerView == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a ConstraintLayout; otherwise every
      // argument here is non-null.
      return new HomeSearchFragmentBinding((ConstraintLayout) rootView, appBarLayout, barrier,
          clearHistory, emptystateGroup, emptystateIcon, emptystateText, emptystateTitle, filters,
          filtersContainer, materialToolbar, progressBar, recentSearches, resultsRecyclerView,
          scrollChips, searchFilterChipgroup, searchInput, searchQuery, searchResultCount, separator,
          suggestionsRecyclerView);
    }
    // For example, if only search_result_count is absent, the eighteenth step breaks with id set
    // to R.id.search_result_count, and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    // Signals a required view absent from the layout; no partial binding is produced.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
