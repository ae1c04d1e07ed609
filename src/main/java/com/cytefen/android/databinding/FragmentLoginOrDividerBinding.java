/*
 * Binds a horizontal "or" divider: a text view between two plain divider views inside a
 * LinearLayout root. It is the only binding here that implements ViewBinding, and getRoot
 * satisfies that interface. bind casts the root before any lookup, then requires or,
 * or_divider_left and or_divider_right, in that order, throwing with the name of the first one
 * absent.
 */
package com.cytefen.android.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;

/**
 * Only bind is offered. rootView, dividerContainer and getRoot() are the same object.
 */
public final class FragmentLoginOrDividerBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout dividerContainer;

  @NonNull
  public final TextView or;

  /**
   * A plain View, like orDividerRight, so callers get no widget-specific methods for either side
   * line.
   */
  @NonNull
  public final View orDividerLeft;

  @NonNull
  public final View orDividerRight;

  public FragmentLoginOrDividerBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout dividerContainer, @NonNull TextView or, @NonNull View orDividerLeft,
      @NonNull View orDividerRight) {
    this.rootView = rootView;
    this.dividerContainer = dividerContainer;
    this.or = or;
    this.orDividerLeft = orDividerLeft;
    this.orDividerRight = orDividerRight;
  }

  /**
   * Returns LinearLayout where the interface declares View, a covariant override that lets callers
   * skip a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginOrDividerBinding bind(@NonNull View rootView) {
    int id;
    // The root cast comes before any id assignment, so a root that is not a LinearLayout fails
    // with a ClassCastException before any lookup. id is read only after a break, and every break
    // follows an assignment.
    missingId: {
      // The root layout itself is the divider container
      LinearLayout dividerContainer = (LinearLayout) rootView;

      id = R.id.or;
      TextView or = ViewBindings.findChildViewById(rootView, id);
      if (or == null) {
        break missingId;
      }

      id = R.id.or_divider_left;
      View orDividerLeft = ViewBindings.findChildViewById(rootView, id);
      if (orDividerLeft == null) {
        break missingId;
      }

      id = R.id.or_divider_right;
      View orDividerRight = ViewBindings.findChildViewById(rootView, id);
      if (orDividerRight == null) {
        break missingId;
      }

      // rootView is cast a second time here, the same object as dividerContainer. Both casts have
      // already passed by this point.
      return new FragmentLoginOrDividerBinding((LinearLayout) rootView, dividerContainer, or,
          orDividerLeft, orDividerRight);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
