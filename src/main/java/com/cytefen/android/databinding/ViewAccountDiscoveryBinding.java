/*
 * Binds the account discovery layout: a LinearLayout root whose six required descendants include a
 * RecyclerView, a close ImageView, a header ConstraintLayout, two TextViews and a Button. Only
 * bind is offered, and there is no getRoot. Callers reach the root through the public rootView
 * field. bind resolves the ids in order and throws, naming the first one it cannot find.
 */
package com.cytefen.android.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;

public final class ViewAccountDiscoveryBinding {
  /**
   * Must be a LinearLayout, since bind casts the root to that type.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final RecyclerView accountList;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ConstraintLayout header;

  @NonNull
  public final TextView headerDescription;

  @NonNull
  public final TextView headerTitle;

  @NonNull
  public final Button sendRequestButton;

  public ViewAccountDiscoveryBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView accountList, @NonNull ImageView closeButton,
      @NonNull ConstraintLayout header, @NonNull TextView headerDescription,
      @NonNull TextView headerTitle, @NonNull Button sendRequestButton) {
    this.rootView = rootView;
    this.accountList = accountList;
    this.closeButton = closeButton;
    this.header = header;
    this.headerDescription = headerDescription;
    this.headerTitle = headerTitle;
    this.sendRequestButton = sendRequestButton;
  }

  @NonNull
  public static ViewAccountDiscoveryBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // Ids here use camelCase names such as R.id.accountList and are checked in this order. A
      // root missing both closeButton and sendRequestButton reports closeButton.
      id = R.id.accountList;
      RecyclerView accountList = ViewBindings.findChildViewById(rootView, id);
      if (accountList == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      // Only the header's type is checked. headerTitle and headerDescription are looked up
      // separately under the root, so bind succeeds wherever they sit below it.
      id = R.id.header;
      ConstraintLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.headerDescription;
      TextView headerDescription = ViewBindings.findChildViewById(rootView, id);
      if (headerDescription == null) {
        break missingId;
      }

      id = R.id.headerTitle;
      TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      id = R.id.sendRequestButton;
      Button sendRequestButton = ViewBindings.findChildViewById(rootView, id);
      if (sendRequestButton == null) {
        break missingId;
      }

      return new ViewAccountDiscoveryBinding((LinearLayout) rootView, accountList, closeButton,
          header, headerDescription, headerTitle, sendRequestButton);
    }
    // The message carries the full resource name. It ends in id/sendRequestButton if that lookup
    // was the one that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
