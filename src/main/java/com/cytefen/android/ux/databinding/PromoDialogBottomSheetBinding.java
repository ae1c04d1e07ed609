/*
 * Binds the promo bottom-sheet layout: inflate creates the view tree from the layout resource,
 * optionally adds it to a parent, and hands it to bind. bind finds seven required children by ID
 * in a fixed order and casts the root to ConstraintLayout; the first child not found ends the
 * search and raises NullPointerException carrying that child's resource name. The resulting object
 * only exposes those references and performs no further lookups.
 */
package com.cytefen.android.ux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.ux.R;

public final class PromoDialogBottomSheetBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView gridToolbarHeaderImage;

  @NonNull
  public final TextView promoDetails;

  @NonNull
  public final Button promoDismiss;

  @NonNull
  public final ImageView promoImage;

  @NonNull
  public final Button promoLearnMore;

  @NonNull
  public final TextView promoTitle;

  @NonNull
  public final NestedScrollView scrollView;

  public PromoDialogBottomSheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView gridToolbarHeaderImage, @NonNull TextView promoDetails,
      @NonNull Button promoDismiss, @NonNull ImageView promoImage, @NonNull Button promoLearnMore,
      @NonNull TextView promoTitle, @NonNull NestedScrollView scrollView) {
    this.rootView = rootView;
    this.gridToolbarHeaderImage = gridToolbarHeaderImage;
    this.promoDetails = promoDetails;
    this.promoDismiss = promoDismiss;
    this.promoImage = promoImage;
    this.promoLearnMore = promoLearnMore;
    this.promoTitle = promoTitle;
    this.scrollView = scrollView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PromoDialogBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the view is built with the parent's layout parameters but is not
    // attached; addView below does the attaching only on request, which needs a non-null parent.
    View root = inflater.inflate(R.layout.promo_dialog_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PromoDialogBottomSheetBinding bind(@NonNull View rootView) {
    // Set before every lookup so that, once a break leaves the labeled block, it identifies the
    // missing child for the error message.
    int id;
    missingId: {
      // Order matters only for reporting: with several children absent, the earliest one in this
      // sequence is the one named.
      id = R.id.grid_toolbar_header_image;
      ImageView gridToolbarHeaderImage = ViewBindings.findChildViewById(rootView, id);
      if (gridToolbarHeaderImage == null) {
        break missingId;
      }

      id = R.id.promo_details;
      TextView promoDetails = ViewBindings.findChildViewById(rootView, id);
      if (promoDetails == null) {
        break missingId;
      }

      id = R.id.promo_dismiss;
      Button promoDismiss = ViewBindings.findChildViewById(rootView, id);
      if (promoDismiss == null) {
        break missingId;
      }

      id = R.id.promo_image;
      ImageView promoImage = ViewBindings.findChildViewById(rootView, id);
      if (promoImage == null) {
        break missingId;
      }

      id = R.id.promo_learn_more;
      Button promoLearnMore = ViewBindings.findChildViewById(rootView, id);
      if (promoLearnMore == null) {
        break missingId;
      }

      id = R.id.promo_title;
      TextView promoTitle = ViewBindings.findChildViewById(rootView, id);
      if (promoTitle == null) {
        break missingId;
      }

      // Unlike the bottom-sheet layout whose root is the scroll view, here the NestedScrollView is
      // a child found by ID, while the root is the ConstraintLayout.
      id = R.id.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // All seven lookups succeeded; the cast requires the passed root to be a ConstraintLayout,
      // otherwise ClassCastException is thrown here.
      return new PromoDialogBottomSheetBinding((ConstraintLayout) rootView, gridToolbarHeaderImage,
          promoDetails, promoDismiss, promoImage, promoLearnMore, promoTitle, scrollView);
    }
    // Only a break reaches this point; the numeric ID is turned into its package:type/entry
    // resource name so the exception text shows which view was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
