/*
 * Holds typed references to the template gallery screen's views. inflate builds the layout and
 * delegates to bind. bind finds each required child by id in a fixed order and returns a binding
 * only when all thirteen are present; otherwise it throws, naming the first id not found. getRoot
 * exposes the top-level ConstraintLayout.
 */
package com.cytefen.android.templategallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.cytefen.android.templategallery.R;

public final class TemplateGalleryFragmentBinding {
  /**
   * This is the inflated layout itself. bind casts the passed view to ConstraintLayout, so a root
   * of another type fails with a ClassCastException.
   */
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * When built through bind, every child field is non-null, because bind never constructs a
   * binding with a view missing.
   */
  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final ConstraintLayout categoryContainer;

  @NonNull
  public final TextView categoryLabel;

  @NonNull
  public final Spinner categorySpinner;

  @NonNull
  public final Button createSheet;

  @NonNull
  public final CheckBox includeData;

  @NonNull
  public final MaterialToolbar materialToolbar;

  @NonNull
  public final EditText newSheetName;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LinearProgressIndicator refreshingProgressBar;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView templateDescription;

  @NonNull
  public final TextView templateTitle;

  /**
   * Only stores references and performs no checks, so a direct caller must supply non-null views.
   */
  public TemplateGalleryFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull ConstraintLayout categoryContainer,
      @NonNull TextView categoryLabel, @NonNull Spinner categorySpinner,
      @NonNull Button createSheet, @NonNull CheckBox includeData,
      @NonNull MaterialToolbar materialToolbar, @NonNull EditText newSheetName,
      @NonNull RecyclerView recyclerView, @NonNull LinearProgressIndicator refreshingProgressBar,
      @NonNull NestedScrollView scrollView, @NonNull TextView templateDescription,
      @NonNull TextView templateTitle) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.categoryContainer = categoryContainer;
    this.categoryLabel = categoryLabel;
    this.categorySpinner = categorySpinner;
    this.createSheet = createSheet;
    this.includeData = includeData;
    this.materialToolbar = materialToolbar;
    this.newSheetName = newSheetName;
    this.recyclerView = recyclerView;
    this.refreshingProgressBar = refreshingProgressBar;
    this.scrollView = scrollView;
    this.templateDescription = templateDescription;
    this.templateTitle = templateTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Always inflates with attachToParent false, then adds the root manually if asked, so both paths
   * bind the same detached view. Passing true with a null parent throws a NullPointerException at
   * addView.
   */
  @NonNull
  public static TemplateGalleryFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the root's layout parameters be resolved against it even though the view
    // is not attached yet.
    View root = inflater.inflate(R.layout.template_gallery_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up ids in field order and stops at the first missing view. For example, if include_data
   * is absent, the first five lookups succeed and id is left as R.id.include_data, so that name is
   * reported.
   */
  @NonNull
  public static TemplateGalleryFragmentBinding bind(@NonNull View rootView) {
    // Keeps the id currently being looked up, so that after a break the error names exactly the
    // view not found.
    int id;
    // Breaking out of this labeled block skips the return and falls through to the error path, so
    // only a complete set of views reaches the constructor.
    missingId: {
      id = R.id.app_bar_layout;
      // A view that has a matching id but a different class fails with a ClassCastException at
      // this assignment rather than taking the missing-view path.
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.category_container;
      ConstraintLayout categoryContainer = ViewBindings.findChildViewById(rootView, id);
      if (categoryContainer == null) {
        break missingId;
      }

      id = R.id.category_label;
      TextView categoryLabel = ViewBindings.findChildViewById(rootView, id);
      if (categoryLabel == null) {
        break missingId;
      }

      id = R.id.category_spinner;
      Spinner categorySpinner = ViewBindings.findChildViewById(rootView, id);
      if (categorySpinner == null) {
        break missingId;
      }

      id = R.id.create_sheet;
      Button createSheet = ViewBindings.findChildViewById(rootView, id);
      if (createSheet == null) {
        break missingId;
      }

      id = R.id.include_data;
      CheckBox includeData = ViewBindings.findChildViewById(rootView, id);
      if (includeData == null) {
        break missingId;
      }

      id = R.id.material_toolbar;
      MaterialToolbar materialToolbar = ViewBindings.findChildViewById(rootView, id);
      if (materialToolbar == null) {
        break missingId;
      }

      id = R.id.new_sheet_name;
      EditText newSheetName = ViewBindings.findChildViewById(rootView, id);
      if (newSheetName == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.refreshing_progress_bar;
      LinearProgressIndicator refreshingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (refreshingProgressBar == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.template_description;
      TextView templateDescription = ViewBindings.findChildViewById(rootView, id);
      if (templateDescription == null) {
        break missingId;
      }

      id = R.id.template_title;
      TextView templateTitle = ViewBindings.findChildViewById(rootView, id);
      if (templateTitle == null) {
        break missingId;
      }

      return new TemplateGalleryFragmentBinding((ConstraintLayout) rootView, appBarLayout,
          categoryContainer, categoryLabel, categorySpinner, createSheet, includeData,
          materialToolbar, newSheetName, recyclerView, refreshingProgressBar, scrollView,
          templateDescription, templateTitle);
    }
    // getResourceName turns the int into a readable name of the form package:id/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
