/*
 * Binds the forms toolbar layout: an AppBarLayout root with eight descendants, each found once and
 * kept in a final field. They run from header images and text to a collapsing container and a
 * MaterialToolbar. Only bind is offered, so the layout must already be inflated. bind walks the
 * ids in a fixed order. It returns the binding when all eight are present and otherwise throws,
 * naming the first missing one.
 */
package com.cytefen.android.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.cytefen.android.R;
import com.cytefen.android.ux.HideableCollapsingToolbarLayout;

public final class NativeFormsToolbarBinding {
  /**
   * Returned by getRoot. bind casts the given root to AppBarLayout, so only such a root can be
   * bound.
   */
  @NonNull
  public final AppBarLayout rootView;

  @NonNull
  public final ImageView headerBgImage;

  @NonNull
  public final LinearLayout headerContent;

  @NonNull
  public final ConstraintLayout headerGroup;

  @NonNull
  public final ImageView headerLogo;

  @NonNull
  public final TextView headerSubtitle;

  @NonNull
  public final TextView headerTitle;

  /**
   * The lookup's generic result is cast to this type on assignment in bind. A view with
   * main_collapsing's id but another class therefore fails there with ClassCastException.
   */
  @NonNull
  public final HideableCollapsingToolbarLayout mainCollapsing;

  @NonNull
  public final MaterialToolbar mainToolbar;

  public NativeFormsToolbarBinding(@NonNull AppBarLayout rootView,
      @NonNull ImageView headerBgImage, @NonNull LinearLayout headerContent,
      @NonNull ConstraintLayout headerGroup, @NonNull ImageView headerLogo,
      @NonNull TextView headerSubtitle, @NonNull TextView headerTitle,
      @NonNull HideableCollapsingToolbarLayout mainCollapsing,
      @NonNull MaterialToolbar mainToolbar) {
    this.rootView = rootView;
    this.headerBgImage = headerBgImage;
    this.headerContent = headerContent;
    this.headerGroup = headerGroup;
    this.headerLogo = headerLogo;
    this.headerSubtitle = headerSubtitle;
    this.headerTitle = headerTitle;
    this.mainCollapsing = mainCollapsing;
    this.mainToolbar = mainToolbar;
  }

  @NonNull
  public AppBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeFormsToolbarBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // The lookups run in this order. With header_logo and main_toolbar both absent, the
      // exception names header_logo.
      id = R.id.header_bg_image;
      ImageView headerBgImage = ViewBindings.findChildViewById(rootView, id);
      if (headerBgImage == null) {
        break missingId;
      }

      id = R.id.header_content;
      LinearLayout headerContent = ViewBindings.findChildViewById(rootView, id);
      if (headerContent == null) {
        break missingId;
      }

      // header_group is searched for under the whole root, not under header_content, so it may sit
      // anywhere below the AppBarLayout.
      id = R.id.header_group;
      ConstraintLayout headerGroup = ViewBindings.findChildViewById(rootView, id);
      if (headerGroup == null) {
        break missingId;
      }

      id = R.id.header_logo;
      ImageView headerLogo = ViewBindings.findChildViewById(rootView, id);
      if (headerLogo == null) {
        break missingId;
      }

      id = R.id.header_subtitle;
      TextView headerSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (headerSubtitle == null) {
        break missingId;
      }

      id = R.id.header_title;
      TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      id = R.id.main_collapsing;
      HideableCollapsingToolbarLayout mainCollapsing = ViewBindings.findChildViewById(rootView, id);
      if (mainCollapsing == null) {
        break missingId;
      }

      id = R.id.main_toolbar;
      MaterialToolbar mainToolbar = ViewBindings.findChildViewById(rootView, id);
      if (mainToolbar == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeed. The cast to AppBarLayout throws
      // ClassCastException for any other root type.
      return new NativeFormsToolbarBinding((AppBarLayout) rootView, headerBgImage, headerContent,
          headerGroup, headerLogo, headerSubtitle, headerTitle, mainCollapsing, mainToolbar);
    }
    // getResourceName gives the full package:id/entry form of the id left by the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
