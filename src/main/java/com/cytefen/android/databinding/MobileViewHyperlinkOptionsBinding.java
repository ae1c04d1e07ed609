/*
 * Binds the hyperlink options layout, whose ConstraintLayout root holds three TextView options.
 * inflate builds the tree from the layout resource and hands the root to bind. bind resolves the
 * three options in order and throws, naming the first one that is absent. Otherwise it returns a
 * binding in which the root is stored twice.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;

public final class MobileViewHyperlinkOptionsBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView hyperlinkClearOption;

  @NonNull
  public final TextView hyperlinkEditFieldOption;

  @NonNull
  public final TextView hyperlinkOpenLinkOption;

  /**
   * Same object as rootView. bind assigns it from the root itself rather than from a child lookup,
   * so it can never be reported missing.
   */
  @NonNull
  public final ConstraintLayout hyperlinkRoot;

  public MobileViewHyperlinkOptionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView hyperlinkClearOption, @NonNull TextView hyperlinkEditFieldOption,
      @NonNull TextView hyperlinkOpenLinkOption, @NonNull ConstraintLayout hyperlinkRoot) {
    this.rootView = rootView;
    this.hyperlinkClearOption = hyperlinkClearOption;
    this.hyperlinkEditFieldOption = hyperlinkEditFieldOption;
    this.hyperlinkOpenLinkOption = hyperlinkOpenLinkOption;
    this.hyperlinkRoot = hyperlinkRoot;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MobileViewHyperlinkOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving parent with attachToRoot false lets its layout params apply without attaching. When
    // attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.mobile_view_hyperlink_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MobileViewHyperlinkOptionsBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.hyperlink_clear_option;
      TextView hyperlinkClearOption = ViewBindings.findChildViewById(rootView, id);
      if (hyperlinkClearOption == null) {
        break missingId;
      }

      id = R.id.hyperlink_edit_field_option;
      TextView hyperlinkEditFieldOption = ViewBindings.findChildViewById(rootView, id);
      if (hyperlinkEditFieldOption == null) {
        break missingId;
      }

      id = R.id.hyperlink_open_link_option;
      TextView hyperlinkOpenLinkOption = ViewBindings.findChildViewById(rootView, id);
      if (hyperlinkOpenLinkOption == null) {
        break missingId;
      }

      // No findChildViewById here: the root is reused directly. This cast throws
      // ClassCastException unless the root is a ConstraintLayout.
      ConstraintLayout hyperlinkRoot = (ConstraintLayout) rootView;

      return new MobileViewHyperlinkOptionsBinding((ConstraintLayout) rootView,
          hyperlinkClearOption, hyperlinkEditFieldOption, hyperlinkOpenLinkOption, hyperlinkRoot);
    }
    // id still holds the last value assigned before the break. For example, it is
    // R.id.hyperlink_open_link_option when only that option is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
