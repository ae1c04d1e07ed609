/*
 * Gives typed, final references to the views of the mobile view controller layout, so callers can
 * reach them without repeated ID searches. Control runs from inflate, which builds the tree from
 * R.layout.mobile_view_controller_layout, into bind, which finds each child by ID in a fixed order
 * and passes all of them to the constructor. bind either returns a binding with every field set or
 * throws, naming the first ID it could not find. The references stay fixed for the binding's life,
 * and callers show, hide or fill the views through these fields.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.cytefen.android.R;
import com.cytefen.android.activity.sheet.ExpandableToolbar;
import com.cytefen.android.activity.sheet.view.grid.FilterBarView;
import com.cytefen.android.activity.sheet.view.mobile.MultiLinesTightTextView;
import com.cytefen.android.ux.HideableCollapsingToolbarLayout;
import com.cytefen.android.ux.CytefenFloatingActionButton;
import com.cytefen.android.ux.dialog.FloatingMessage;

/**
 * Holder with no state beyond its fields; apart from rootView, each field matches exactly one view
 * ID that bind looks up.
 */
public final class MobileViewControllerLayoutBinding {
  /**
   * Top of the inflated tree; bind casts the given root to CoordinatorLayout, so only a tree whose
   * root is that class (or a subclass) can be bound.
   */
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final ConstraintLayout compactView;

  /**
   * The declared class is part of the lookup contract: the layout must use SwitchCompat or a
   * subclass here, or bind fails with ClassCastException on this assignment.
   */
  @NonNull
  public final SwitchCompat compactViewSwitch;

  @NonNull
  public final TextView emptyBody;

  @NonNull
  public final ImageView emptyIcon;

  @NonNull
  public final ConstraintLayout emptyState;

  @NonNull
  public final TextView emptyTitle;

  /**
   * Typed as AppCompatImageView rather than ImageView, as is lavErrorClose, so both views in the
   * layout must be that class or a subclass for bind to succeed.
   */
  @NonNull
  public final AppCompatImageView errorBannerAlertIcon;

  @NonNull
  public final TextView errorBannerAlertText;

  @NonNull
  public final LinearLayout errorBar;

  @NonNull
  public final TextView errorBarText;

  @NonNull
  public final ExpandableToolbar expandableToolbar;

  @NonNull
  public final CytefenFloatingActionButton fabAddCard;

  @NonNull
  public final ConstraintLayout fieldsToDisplay;

  @NonNull
  public final ImageView fieldsToDisplayImage;

  @NonNull
  public final MultiLinesTightTextView fieldsToDisplayText;

  @NonNull
  public final FilterBarView filterbar;

  @NonNull
  public final ConstraintLayout filterbarContainer;

  /**
   * Declared as plain View, so only View methods are reachable on it without a cast.
   */
  @NonNull
  public final View filterbarContainerOverlay;

  @NonNull
  public final ConstraintLayout floatingFabContainer;

  @NonNull
  public final FloatingMessage floatingMessage;

  @NonNull
  public final ConstraintLayout floatingMessageContainer;

  @NonNull
  public final FrameLayout gridContainer;

  /**
   * A ConstraintLayout Guideline draws nothing and only positions other views; moving it at
   * runtime shifts every view constrained to it.
   */
  @NonNull
  public final Guideline headerGuideMid;

  @NonNull
  public final ConstraintLayout lavErrorBanner;

  @NonNull
  public final AppCompatImageView lavErrorClose;

  @NonNull
  public final LinearLayout loadingProgress;

  @NonNull
  public final ProgressBar loadingProgressBar;

  @NonNull
  public final TextView loadingText;

  /**
   * Nothing here sets an adapter or layout manager on this list; callers must attach them before
   * it can show any items.
   */
  @NonNull
  public final RecyclerView mobileCardRecyclerView;

  @NonNull
  public final ConstraintLayout mobileviewSettingsContainer;

  @NonNull
  public final LinearLayout mobileviewToolbar;

  @NonNull
  public final ConstraintLayout onboardingTooltip;

  @NonNull
  public final ImageButton onboardingTooltipClose;

  @NonNull
  public final TextView onboardingTooltipDescription;

  @NonNull
  public final TextView onboardingTooltipHeadline;

  @NonNull
  public final ImageView onboardingTooltipPoint;

  @NonNull
  public final LinearProgressIndicator refreshingProgressBar;

  @NonNull
  public final HideableCollapsingToolbarLayout rootCollapsingToolbar;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView toolbarTitleText;

  @NonNull
  public final ConstraintLayout tooltipContent;

  @NonNull
  public final LinearLayout underAppbarContainer;

  @NonNull
  public final View viewLine;

  public MobileViewControllerLayoutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull ConstraintLayout compactView,
      @NonNull SwitchCompat compactViewSwitch, @NonNull TextView emptyBody,
      @NonNull ImageView emptyIcon, @NonNull ConstraintLayout emptyState,
      @NonNull TextView emptyTitle, @NonNull AppCompatImageView errorBannerAlertIcon,
      @NonNull TextView errorBannerAlertText, @NonNull LinearLayout errorBar,
      @NonNull TextView errorBarText, @NonNull ExpandableToolbar expandableToolbar,
      @NonNull CytefenFloatingActionButton fabAddCard,
      @NonNull ConstraintLayout fieldsToDisplay, @NonNull ImageView fieldsToDisplayImage,
      @NonNull MultiLinesTightTextView fieldsToDisplayText, @NonNull FilterBarView filterbar,
      @NonNull ConstraintLayout filterbarContainer, @NonNull View filterbarContainerOverlay,
      @NonNull ConstraintLayout floatingFabContainer, @NonNull FloatingMessage floatingMessage,
      @NonNull ConstraintLayout floatingMessageContainer, @NonNull FrameLayout gridContainer,
      @NonNull Guideline headerGuideMid, @NonNull ConstraintLayout lavErrorBanner,
      @NonNull AppCompatImageView lavErrorClose, @NonNull LinearLayout loadingProgress,
      @NonNull ProgressBar loadingProgressBar, @NonNull TextView loadingText,
      @NonNull RecyclerView mobileCardRecyclerView,
      @NonNull ConstraintLayout mobileviewSettingsContainer, @NonNull LinearLayout mobileviewToolbar,
      @NonNull ConstraintLayout onboardingTooltip, @NonNull ImageButton onboardingTooltipClose,
      @NonNull TextView onboardingTooltipDescription, @NonNull TextView onboardingTooltipHeadline,
      @NonNull ImageView onboardingTooltipPoint,
      @NonNull LinearProgressIndicator refreshingProgressBar,
      @NonNull HideableCollapsingToolbarLayout rootCollapsingToolbar, @NonNull MaterialToolbar toolbar,
      @NonNull TextView toolbarTitleText, @NonNull ConstraintLayout tooltipContent,
      @NonNull LinearLayout underAppbarContainer, @NonNull View viewLine) {
    // Plain assignments that never touch the views, so building a binding has no effect on the
    // tree.
    this.rootView = rootView;
    this.appBar = appBar;
    this.compactView = compactView;
    this.compactViewSwitch = compactViewSwitch;
    this.emptyBody = emptyBody;
    this.emptyIcon = emptyIcon;
    this.emptyState = emptyState;
    this.emptyTitle = emptyTitle;
    this.errorBannerAlertIcon = errorBannerAlertIcon;
    this.errorBannerAlertText = errorBannerAlertText;
    this.errorBar = errorBar;
    this.errorBarText = errorBarText;
    this.expandableToolbar = expandableToolbar;
    this.fabAddCard = fabAddCard;
    this.fieldsToDisplay = fieldsToDisplay;
    this.fieldsToDisplayImage = fieldsToDisplayImage;
    this.fieldsToDisplayText = fieldsToDisplayText;
    this.filterbar = filterbar;
    this.filterbarContainer = filterbarContainer;
    this.filterbarContainerOverlay = filterbarContainerOverlay;
    this.floatingFabContainer = floatingFabContainer;
    this.floatingMessage = floatingMessage;
    this.floatingMessageContainer = floatingMessageContainer;
    this.gridContainer = gridContainer;
    this.headerGuideMid = headerGuideMid;
    this.lavErrorBanner = lavErrorBanner;
    this.lavErrorClose = lavErrorClose;
    this.loadingProgress = loadingProgress;
    this.loadingProgressBar = loadingProgressBar;
    this.loadingText = loadingText;
    this.mobileCardRecyclerView = mobileCardRecyclerView;
    this.mobileviewSettingsContainer = mobileviewSettingsContainer;
    this.mobileviewToolbar = mobileviewToolbar;
    this.onboardingTooltip = onboardingTooltip;
    this.onboardingTooltipClose = onboardingTooltipClose;
    this.onboardingTooltipDescription = onboardingTooltipDescription;
    this.onboardingTooltipHeadline = onboardingTooltipHeadline;
    this.onboardingTooltipPoint = onboardingTooltipPoint;
    this.refreshingProgressBar = refreshingProgressBar;
    this.rootCollapsingToolbar = rootCollapsingToolbar;
    this.toolbar = toolbar;
    this.toolbarTitleText = toolbarTitleText;
    this.tooltipContent = tooltipContent;
    this.underAppbarContainer = underAppbarContainer;
    this.viewLine = viewLine;
  }

  /**
   * Returns the same object as rootView, typed as CoordinatorLayout so callers get its methods
   * without a cast.
   */
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates the layout and binds it in one step. When attachToParent is true, parent must not be
   * null, because attaching goes through parent.addView and a null parent throws
   * NullPointerException there.
   */
  @NonNull
  public static MobileViewControllerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that inflate returns the new root rather than the
    // parent; passing parent still lets the root's layout attributes be read as the parent's
    // LayoutParams type.
    View root = inflater.inflate(R.layout.mobile_view_controller_layout, parent, false);
    // Attaching by hand afterwards keeps the returned root and the added view the same object;
    // with a LinearLayout parent, for example, the root gets LinearLayout.LayoutParams and becomes
    // the parent's last child.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so if a required ID is missing the new view is already inside
    // parent when the exception is thrown.
    return bind(root);
  }

  /**
   * Looks up every required child of rootView and builds a binding only when all are present. It
   * also works on a tree inflated elsewhere, as long as that tree's root is a CoordinatorLayout.
   */
  @NonNull
  public static MobileViewControllerLayoutBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so it still holds the last ID tried when control breaks
    // out to the error path.
    int id;
    // The labeled block is the single exit for all failures: each null check breaks to the code
    // after it, while success returns from inside, so the error path runs only after a failed
    // lookup.
    missingId: {
      // Setting id before each lookup keeps the error message accurate; lookups run in order of ID
      // name, so if both empty_icon and toolbar are absent, only empty_icon is reported.
      id = R.id.app_bar;
      // findChildViewById searches the children of rootView, and its generic result is checked
      // against the declared type on assignment, so a view with this ID but another class throws
      // ClassCastException rather than NullPointerException.
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      // Null means no view under rootView carries this ID; breaking leaves id set to R.id.app_bar
      // for the message.
      if (appBar == null) {
        break missingId;
      }

      id = R.id.compact_view;
      ConstraintLayout compactView = ViewBindings.findChildViewById(rootView, id);
      if (compactView == null) {
        break missingId;
      }

      id = R.id.compact_view_switch;
      SwitchCompat compactViewSwitch = ViewBindings.findChildViewById(rootView, id);
      if (compactViewSwitch == null) {
        break missingId;
      }

      id = R.id.empty_body;
      TextView emptyBody = ViewBindings.findChildViewById(rootView, id);
      if (emptyBody == null) {
        break missingId;
      }

      id = R.id.empty_icon;
      ImageView emptyIcon = ViewBindings.findChildViewById(rootView, id);
      if (emptyIcon == null) {
        break missingId;
      }

      id = R.id.empty_state;
      ConstraintLayout emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.empty_title;
      TextView emptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (emptyTitle == null) {
        break missingId;
      }

      id = R.id.error_banner_alert_icon;
      AppCompatImageView errorBannerAlertIcon = ViewBindings.findChildViewById(rootView, id);
      if (errorBannerAlertIcon == null) {
        break missingId;
      }

      id = R.id.error_banner_alert_text;
      TextView errorBannerAlertText = ViewBindings.findChildViewById(rootView, id);
      if (errorBannerAlertText == null) {
        break missingId;
      }

      id = R.id.error_bar;
      LinearLayout errorBar = ViewBindings.findChildViewById(rootView, id);
      if (errorBar == null) {
        break missingId;
      }

      id = R.id.error_bar_text;
      TextView errorBarText = ViewBindings.findChildViewById(rootView, id);
      if (errorBarText == null) {
        break missingId;
      }

      id = R.id.expandable_toolbar;
      ExpandableToolbar expandableToolbar = ViewBindings.findChildViewById(rootView, id);
      if (expandableToolbar == null) {
        break missingId;
      }

      id = R.id.fab_add_card;
      CytefenFloatingActionButton fabAddCard = ViewBindings.findChildViewById(rootView, id);
      if (fabAddCard == null) {
        break missingId;
      }

      id = R.id.fields_to_display;
      ConstraintLayout fieldsToDisplay = ViewBindings.findChildViewById(rootView, id);
      if (fieldsToDisplay == null) {
        break missingId;
      }

      id = R.id.fields_to_display_image;
      ImageView fieldsToDisplayImage = ViewBindings.findChildViewById(rootView, id);
      if (fieldsToDisplayImage == null) {
        break missingId;
      }

      id = R.id.fields_to_display_text;
      MultiLinesTightTextView fieldsToDisplayText = ViewBindings.findChildViewById(rootView, id);
      if (fieldsToDisplayText == null) {
        break missingId;
      }

      id = R.id.filterbar;
      FilterBarView filterbar = ViewBindings.findChildViewById(rootView, id);
      if (filterbar == null) {
        break missingId;
      }

      id = R.id.filterbar_container;
      ConstraintLayout filterbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (filterbarContainer == null) {
        break missingId;
      }

      id = R.id.filterbar_container_overlay;
      // With View as the target type, any widget carrying this ID passes, so only its absence can
      // fail this step.
      View filterbarContainerOverlay = ViewBindings.findChildViewById(rootView, id);
      if (filterbarContainerOverlay == null) {
        break missingId;
      }

      id = R.id.floating_fab_container;
      ConstraintLayout floatingFabContainer = ViewBindings.findChildViewById(rootView, id);
      if (floatingFabContainer == null) {
        break missingId;
      }

      id = R.id.floating_message;
      FloatingMessage floatingMessage = ViewBindings.findChildViewById(rootView, id);
      if (floatingMessage == null) {
        break missingId;
      }

      id = R.id.floating_message_container;
      ConstraintLayout floatingMessageContainer = ViewBindings.findChildViewById(rootView, id);
      if (floatingMessageContainer == null) {
        break missingId;
      }

      id = R.id.grid_container;
      FrameLayout gridContainer = ViewBindings.findChildViewById(rootView, id);
      if (gridContainer == null) {
        break missingId;
      }

      id = R.id.header_guide_mid;
      Guideline headerGuideMid = ViewBindings.findChildViewById(rootView, id);
      if (headerGuideMid == null) {
        break missingId;
      }

      id = R.id.lav_error_banner;
      ConstraintLayout lavErrorBanner = ViewBindings.findChildViewById(rootView, id);
      if (lavErrorBanner == null) {
        break missingId;
      }

      id = R.id.lav_error_close;
      AppCompatImageView lavErrorClose = ViewBindings.findChildViewById(rootView, id);
      if (lavErrorClose == null) {
        break missingId;
      }

      id = R.id.loading_progress;
      LinearLayout loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.loading_progress_bar;
      ProgressBar loadingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgressBar == null) {
        break missingId;
      }

      id = R.id.loading_text;
      TextView loadingText = ViewBindings.findChildViewById(rootView, id);
      if (loadingText == null) {
        break missingId;
      }

      id = R.id.mobile_card_recycler_view;
      RecyclerView mobileCardRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (mobileCardRecyclerView == null) {
        break missingId;
      }

      id = R.id.mobileview_settings_container;
      ConstraintLayout mobileviewSettingsContainer = ViewBindings.findChildViewById(rootView, id);
      if (mobileviewSettingsContainer == null) {
        break missingId;
      }

      id = R.id.mobileview_toolbar;
      LinearLayout mobileviewToolbar = ViewBindings.findChildViewById(rootView, id);
      if (mobileviewToolbar == null) {
        break missingId;
      }

      id = R.id.onboarding_tooltip;
      ConstraintLayout onboardingTooltip = ViewBindings.findChildViewById(rootView, id);
      if (onboardingTooltip == null) {
        break missingId;
      }

      id = R.id.onboarding_tooltip_close;
      ImageButton onboardingTooltipClose = ViewBindings.findChildViewById(rootView, id);
      if (onboardingTooltipClose == null) {
        break missingId;
      }

      id = R.id.onboarding_tooltip_description;
      TextView onboardingTooltipDescription = ViewBindings.findChildViewById(rootView, id);
      if (onboardingTooltipDescription == null) {
        break missingId;
      }

      id = R.id.onboarding_tooltip_headline;
      TextView onboardingTooltipHeadline = ViewBindings.findChildViewById(rootView, id);
      if (onboardingTooltipHeadline == null) {
        break missingId;
      }

      id = R.id.onboarding_tooltip_point;
      ImageView onboardingTooltipPoint = ViewBindings.findChildViewById(rootView, id);
      if (onboardingTooltipPoint == null) {
        break missingId;
      }

      id = R.id.refreshing_progress_bar;
      // LinearProgressIndicator is the Material class; a plain platform ProgressBar with this ID
      // would fail the type check on this assignment.
      LinearProgressIndicator refreshingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (refreshingProgressBar == null) {
        break missingId;
      }

      id = R.id.root_collapsing_toolbar;
      HideableCollapsingToolbarLayout rootCollapsingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (rootCollapsingToolbar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_title_text;
      TextView toolbarTitleText = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitleText == null) {
        break missingId;
      }

      id = R.id.tooltip_content;
      ConstraintLayout tooltipContent = ViewBindings.findChildViewById(rootView, id);
      if (tooltipContent == null) {
        break missingId;
      }

      id = R.id.under_appbar_container;
      LinearLayout underAppbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (underAppbarContainer == null) {
        break missingId;
      }

      // Last of the 44 lookups; reaching the return below means every one of them found its view.
      id = R.id.view_line;
      View viewLine = ViewBindings.findChildViewById(rootView, id);
      if (viewLine == null) {
        break missingId;
      }

      // The cast of the root happens only after all lookups succeed, so a root of the wrong class
      // with a missing child reports the missing ID first; with all children present it throws
      // ClassCastException here instead.
      return new MobileViewControllerLayoutBinding((CoordinatorLayout) rootView, appBar,
          compactView, compactViewSwitch, emptyBody, emptyIcon, emptyState, emptyTitle,
          errorBannerAlertIcon, errorBannerAlertText, errorBar, errorBarText, expandableToolbar,
          fabAddCard, fieldsToDisplay, fieldsToDisplayImage, fieldsToDisplayText, filterbar,
          filterbarContainer, filterbarContainerOverlay, floatingFabContainer, floatingMessage,
          floatingMessageContainer, gridContainer, headerGuideMid, lavErrorBanner, lavErrorClose,
          loadingProgress, loadingProgressBar, loadingText, mobileCardRecyclerView,
          mobileviewSettingsContainer, mobileviewToolbar, onboardingTooltip, onboardingTooltipClose,
          onboardingTooltipDescription, onboardingTooltipHeadline, onboardingTooltipPoint,
          refreshingProgressBar, rootCollapsingToolbar, toolbar, toolbarTitleText, tooltipContent,
          underAppbarContainer, viewLine);
    }
    // Reached only through a break, with id still holding the failing ID; getResourceName turns it
    // into a string of the form package:id/app_bar, and itself throws Resources.NotFoundException
    // if these resources do not know the ID.
    String missingId = rootView.getResources().getResourceName(id);
    // This String may share the label's name because Java keeps statement labels and local
    // variables in separate namespaces; the exception is a NullPointerException even though
    // nothing was dereferenced.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
