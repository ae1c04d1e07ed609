/*
 * Collects the views of the work-app side drawer so drawer code can reach its header, navigation
 * labels, dividers, visibility groups and two RecyclerViews without repeated lookups. bind is the
 * only factory here: it requires the root to be a WorkAppSideDrawer, searches beneath it for
 * twenty-two children in a fixed order, and throws on the first one it cannot find. The drawer
 * field and rootView end up referring to the same object, so either can be used to reach the
 * drawer itself.
 */
package com.cytefen.android.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;
import com.cytefen.android.activity.workapp.WorkAppSideDrawer;
import com.cytefen.android.contacts.views.FaceView;

public final class WorkappDrawerBinding {
  /**
   * Typed as WorkAppSideDrawer rather than View because bind casts the root before constructing
   * the binding.
   */
  @NonNull
  public final WorkAppSideDrawer rootView;

  @NonNull
  public final TextView addToHome;

  /**
   * A ConstraintLayout Group, which applies its visibility to the views it references; bind
   * requires it like any visible child, so a layout without it cannot be bound.
   */
  @NonNull
  public final Group addToHomeGroup;

  /**
   * A ConstraintLayout Barrier is a layout helper, yet it is looked up and required exactly like
   * the visible views.
   */
  @NonNull
  public final Barrier barrier;

  /**
   * Same object as rootView: bind gets it by casting the root, not by an id lookup, so it can
   * never be the view reported as missing.
   */
  @NonNull
  public final WorkAppSideDrawer drawer;

  @NonNull
  public final ImageView drawerBrandImageLogo;

  @NonNull
  public final FaceView face;

  @NonNull
  public final TextView goToPortfolio;

  @NonNull
  public final Group goToPortfolioGroup;

  @NonNull
  public final TextView goToProjectsList;

  @NonNull
  public final TextView goToCytefenHome;

  @NonNull
  public final View headerDivider;

  /**
   * header_divider and header_divider_0 through header_divider_4 are six separate views, each
   * looked up by its own id and each required.
   */
  @NonNull
  public final View headerDivider0;

  @NonNull
  public final View headerDivider1;

  @NonNull
  public final View headerDivider2;

  @NonNull
  public final View headerDivider3;

  @NonNull
  public final View headerDivider4;

  @NonNull
  public final TextView headerTitle;

  @NonNull
  public final TextView menuPreviewExit;

  /**
   * Only the RecyclerView references are held; no adapter or layout manager is set by this class.
   */
  @NonNull
  public final RecyclerView pageList;

  @NonNull
  public final RecyclerView personaList;

  @NonNull
  public final TextView previewHeader;

  @NonNull
  public final TextView viewAllWorkapps;

  @NonNull
  public final TextView viewAs;

  /**
   * Assigns each argument unchanged; bind passes the same root object for both rootView and
   * drawer.
   */
  public WorkappDrawerBinding(@NonNull WorkAppSideDrawer rootView, @NonNull TextView addToHome,
      @NonNull Group addToHomeGroup, @NonNull Barrier barrier, @NonNull WorkAppSideDrawer drawer,
      @NonNull ImageView drawerBrandImageLogo, @NonNull FaceView face,
      @NonNull TextView goToPortfolio, @NonNull Group goToPortfolioGroup,
      @NonNull TextView goToProjectsList, @NonNull TextView goToCytefenHome,
      @NonNull View headerDivider, @NonNull View headerDivider0, @NonNull View headerDivider1,
      @NonNull View headerDivider2, @NonNull View headerDivider3, @NonNull View headerDivider4,
      @NonNull TextView headerTitle, @NonNull TextView menuPreviewExit,
      @NonNull RecyclerView pageList, @NonNull RecyclerView personaList,
      @NonNull TextView previewHeader, @NonNull TextView viewAllWorkapps, @NonNull TextView viewAs) {
    this.rootView = rootView;
    this.addToHome = addToHome;
    this.addToHomeGroup = addToHomeGroup;
    this.barrier = barrier;
    this.drawer = drawer;
    this.drawerBrandImageLogo = drawerBrandImageLogo;
    this.face = face;
    this.goToPortfolio = goToPortfolio;
    this.goToPortfolioGroup = goToPortfolioGroup;
    this.goToProjectsList = goToProjectsList;
    this.goToCytefenHome = goToCytefenHome;
    this.headerDivider = headerDivider;
    this.headerDivider0 = headerDivider0;
    this.headerDivider1 = headerDivider1;
    this.headerDivider2 = headerDivider2;
    this.headerDivider3 = headerDivider3;
    this.headerDivider4 = headerDivider4;
    this.headerTitle = headerTitle;
    this.menuPreviewExit = menuPreviewExit;
    this.pageList = pageList;
    this.personaList = personaList;
    this.previewHeader = previewHeader;
    this.viewAllWorkapps = viewAllWorkapps;
    this.viewAs = viewAs;
  }

  @NonNull
  public static WorkappDrawerBinding bind(@NonNull View rootView) {
    // id persists past the labelled block so the thrown message can name the lookup that broke
    // out.
    int id;
    // Lookups follow the order of the fields, and the first null stops the search; for example,
    // with view_as and face both absent, face is the fifth lookup and is the only one reported.
    missingId: {
      id = R.id.add_to_home;
      TextView addToHome = ViewBindings.findChildViewById(rootView, id);
      if (addToHome == null) {
        break missingId;
      }

      id = R.id.add_to_home_group;
      Group addToHomeGroup = ViewBindings.findChildViewById(rootView, id);
      if (addToHomeGroup == null) {
        break missingId;
      }

      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      // The root cast happens partway through, after three lookups; a root that is not a
      // WorkAppSideDrawer throws ClassCastException only when add_to_home, add_to_home_group and
      // barrier were all found, otherwise the missing-view error comes first.
      WorkAppSideDrawer drawer = (WorkAppSideDrawer) rootView;

      id = R.id.drawer_brand_image_logo;
      ImageView drawerBrandImageLogo = ViewBindings.findChildViewById(rootView, id);
      if (drawerBrandImageLogo == null) {
        break missingId;
      }

      id = R.id.face;
      FaceView face = ViewBindings.findChildViewById(rootView, id);
      if (face == null) {
        break missingId;
      }

      id = R.id.go_to_portfolio;
      TextView goToPortfolio = ViewBindings.findChildViewById(rootView, id);
      if (goToPortfolio == null) {
        break missingId;
      }

      id = R.id.go_to_portfolio_group;
      Group goToPortfolioGroup = ViewBindings.findChildViewById(rootView, id);
      if (goToPortfolioGroup == null) {
        break missingId;
      }

      id = R.id.go_to_projects_list;
      TextView goToProjectsList = ViewBindings.findChildViewById(rootView, id);
      if (goToProjectsList == null) {
        break missingId;
      }

      id = R.id.go_to_cytefen_home;
      TextView goToCytefenHome = ViewBindings.findChildViewById(rootView, id);
      if (goToCytefenHome == null) {
        break missingId;
      }

      id = R.id.header_divider;
      View headerDivider = ViewBindings.findChildViewById(rootView, id);
      if (headerDivider == null) {
        break missingId;
      }

      id = R.id.header_divider_0;
      View headerDivider0 = ViewBindings.findChildViewById(rootView, id);
      if (headerDivider0 == null) {
        break missingId;
      }

      id = R.id.header_divider_1;
      View headerDivider1 = ViewBindings.findChildViewById(rootView, id);
      if (headerDivider1 == null) {
        break missingId;
      }

      id = R.id.header_divider_2;
      View headerDivider2 = ViewBindings.findChildViewById(rootView, id);
      if (headerDivider2 == null) {
        break missingId;
      }

      id = R.id.header_divider_3;
      View headerDivider3 = ViewBindings.findChildViewById(rootView, id);
      if (headerDivider3 == null) {
        break missingId;
      }

      id = R.id.header_divider_4;
      View headerDivider4 = ViewBindings.findChildViewById(rootView, id);
      if (headerDivider4 == null) {
        break missingId;
      }

      id = R.id.header_title;
      TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      id = R.id.menu_preview_exit;
      TextView menuPreviewExit = ViewBindings.findChildViewById(rootView, id);
      if (menuPreviewExit == null) {
        break missingId;
      }

      id = R.id.page_list;
      // findChildViewById's result is cast to the declared type at assignment, so a page_list or
      // persona_list of another class fails here with ClassCastException rather than being
      // reported as missing.
      RecyclerView pageList = ViewBindings.findChildViewById(rootView, id);
      if (pageList == null) {
        break missingId;
      }

      id = R.id.persona_list;
      RecyclerView personaList = ViewBindings.findChildViewById(rootView, id);
      if (personaList == null) {
        break missingId;
      }

      id = R.id.preview_header;
      TextView previewHeader = ViewBindings.findChildViewById(rootView, id);
      if (previewHeader == null) {
        break missingId;
      }

      id = R.id.view_all_workapps;
      TextView viewAllWorkapps = ViewBindings.findChildViewById(rootView, id);
      if (viewAllWorkapps == null) {
        break missingId;
      }

      id = R.id.view_as;
      TextView viewAs = ViewBindings.findChildViewById(rootView, id);
      if (viewAs == null) {
        break missingId;
      }

      // The root is cast again for the rootView argument; this cannot fail, because the identical
      // cast above already succeeded.
      return new WorkappDrawerBinding((WorkAppSideDrawer) rootView, addToHome, addToHomeGroup,
          barrier, drawer, drawerBrandImageLogo, face, goToPortfolio, goToPortfolioGroup,
          goToProjectsList, goToCytefenHome, headerDivider, headerDivider0, headerDivider1,
          headerDivider2, headerDivider3, headerDivider4, headerTitle, menuPreviewExit, pageList,
          personaList, previewHeader, viewAllWorkapps, viewAs);
    }
    // Resolves the integer id to its resource name so the error reads, for instance,
    // id/header_divider_3 instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
