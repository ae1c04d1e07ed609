/*
 * Binds the mobile_row_card_no_constrains layout. Twelve children are found by resource id, and
 * the ConstraintLayout root is exposed twice, as rootView and as container. inflate builds the
 * layout and hands it to bind, which walks the ids in a fixed order, keeps the current id for
 * error reporting, and builds the binding only when all twelve resolve. The CellView, Group,
 * Barrier, ImageView and TextView children come back already typed, so callers need no casts.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;
import com.cytefen.android.cellview.CellView;

public final class MobileRowCardNoConstrainsBinding {

  @NonNull
  public final ConstraintLayout rootView;

  /**
   * A ConstraintLayout Group, so setting its visibility applies to every view it references.
   */
  @NonNull
  public final Group collapseGroup;

  /**
   * An alias of rootView, not a separate child: bind casts the root into this field.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView expandCollapseChevron;

  /**
   * Typed as a plain View, unlike fieldsTopBarrier, so bind accepts any view class under this id
   * and callers see only View methods.
   */
  @NonNull
  public final View fieldsBottomBarrier;

  @NonNull
  public final Barrier fieldsTopBarrier;

  @NonNull
  public final ImageView icMobileViewChildIndicator;

  @NonNull
  public final CellView imageHeaderCell;

  @NonNull
  public final ImageView lockIcon;

  @NonNull
  public final ImageView overflow;

  @NonNull
  public final TextView parentPrimaryColumnText;

  @NonNull
  public final CellView primaryColumn;

  @NonNull
  public final TextView primaryColumnTitle;

  @NonNull
  public final TextView rowNumberText;

  public MobileRowCardNoConstrainsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Group collapseGroup, @NonNull ConstraintLayout container,
      @NonNull ImageView expandCollapseChevron, @NonNull View fieldsBottomBarrier,
      @NonNull Barrier fieldsTopBarrier, @NonNull ImageView icMobileViewChildIndicator,
      @NonNull CellView imageHeaderCell, @NonNull ImageView lockIcon, @NonNull ImageView overflow,
      @NonNull TextView parentPrimaryColumnText, @NonNull CellView primaryColumn,
      @NonNull TextView primaryColumnTitle, @NonNull TextView rowNumberText) {
    this.rootView = rootView;
    this.collapseGroup = collapseGroup;
    this.container = container;
    this.expandCollapseChevron = expandCollapseChevron;
    this.fieldsBottomBarrier = fieldsBottomBarrier;
    this.fieldsTopBarrier = fieldsTopBarrier;
    this.icMobileViewChildIndicator = icMobileViewChildIndicator;
    this.imageHeaderCell = imageHeaderCell;
    this.lockIcon = lockIcon;
    this.overflow = overflow;
    this.parentPrimaryColumnText = parentPrimaryColumnText;
    this.primaryColumn = primaryColumn;
    this.primaryColumnTitle = primaryColumnTitle;
    this.rowNumberText = rowNumberText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MobileRowCardNoConstrainsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.mobile_row_card_no_constrains, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MobileRowCardNoConstrainsBinding bind(@NonNull View rootView) {
    // Worked case: if lock_icon is missing, the six ids before it have resolved and id equals
    // R.id.lock_icon at the break. overflow and every id after it are never searched, and the
    // message names lock_icon.
    int id;
    missingId: {
      // collapse_group is checked before the container cast, so if it is absent, the missing-view
      // error is reported even when the root is not a ConstraintLayout.
      id = R.id.collapse_group;
      Group collapseGroup = ViewBindings.findChildViewById(rootView, id);
      if (collapseGroup == null) {
        break missingId;
      }

      // Casting here, after the first lookup, means a root of the wrong type throws
      // ClassCastException before the remaining eleven ids are checked.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.expand_collapse_chevron;
      ImageView expandCollapseChevron = ViewBindings.findChildViewById(rootView, id);
      if (expandCollapseChevron == null) {
        break missingId;
      }

      id = R.id.fields_bottom_barrier;
      View fieldsBottomBarrier = ViewBindings.findChildViewById(rootView, id);
      if (fieldsBottomBarrier == null) {
        break missingId;
      }

      id = R.id.fields_top_barrier;
      Barrier fieldsTopBarrier = ViewBindings.findChildViewById(rootView, id);
      if (fieldsTopBarrier == null) {
        break missingId;
      }

      id = R.id.ic_mobile_view_child_indicator;
      ImageView icMobileViewChildIndicator = ViewBindings.findChildViewById(rootView, id);
      if (icMobileViewChildIndicator == null) {
        break missingId;
      }

      id = R.id.image_header_cell;
      // The CellView type on this local casts whatever view carries image_header_cell, so a view
      // of another class there throws ClassCastException. The same holds for primary_column.
      CellView imageHeaderCell = ViewBindings.findChildViewById(rootView, id);
      if (imageHeaderCell == null) {
        break missingId;
      }

      id = R.id.lock_icon;
      ImageView lockIcon = ViewBindings.findChildViewById(rootView, id);
      if (lockIcon == null) {
        break missingId;
      }

      id = R.id.overflow;
      ImageView overflow = ViewBindings.findChildViewById(rootView, id);
      if (overflow == null) {
        break missingId;
      }

      id = R.id.parent_primary_column_text;
      TextView parentPrimaryColumnText = ViewBindings.findChildViewById(rootView, id);
      if (parentPrimaryColumnText == null) {
        break missingId;
      }

      id = R.id.primary_column;
      CellView primaryColumn = ViewBindings.findChildViewById(rootView, id);
      if (primaryColumn == null) {
        break missingId;
      }

      id = R.id.primary_column_title;
      TextView primaryColumnTitle = ViewBindings.findChildViewById(rootView, id);
      if (primaryColumnTitle == null) {
        break missingId;
      }

      id = R.id.row_number_text;
      TextView rowNumberText = ViewBindings.findChildViewById(rootView, id);
      if (rowNumberText == null) {
        break missingId;
      }

      // container and rootView receive the same object here, each from its own cast of the root.
      return new MobileRowCardNoConstrainsBinding((ConstraintLayout) rootView, collapseGroup,
          container, expandCollapseChevron, fieldsBottomBarrier, fieldsTopBarrier,
          icMobileViewChildIndicator, imageHeaderCell, lockIcon, overflow,
          parentPrimaryColumnText, primaryColumn, primaryColumnTitle, rowNumberText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
