/*
 * Binds the symbol row layout, whose ConstraintLayout root holds a RadioButton, an ImageView and a
 * TextView. inflate builds the row from the layout resource and passes the root to bind. bind
 * looks up the three children in order and throws, naming the first missing id. Otherwise it
 * returns a binding whose symbolView is the root itself.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;

public final class MobileViewSymbolBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * A RadioButton, so callers read and set its checked state through isChecked and setChecked.
   */
  @NonNull
  public final RadioButton symbolCheckbox;

  @NonNull
  public final ImageView symbolImage;

  @NonNull
  public final TextView symbolText;

  /**
   * Same object as rootView, taken from the root by a cast rather than by a child lookup.
   */
  @NonNull
  public final ConstraintLayout symbolView;

  public MobileViewSymbolBinding(@NonNull ConstraintLayout rootView,
      @NonNull RadioButton symbolCheckbox, @NonNull ImageView symbolImage,
      @NonNull TextView symbolText, @NonNull ConstraintLayout symbolView) {
    this.rootView = rootView;
    this.symbolCheckbox = symbolCheckbox;
    this.symbolImage = symbolImage;
    this.symbolText = symbolText;
    this.symbolView = symbolView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MobileViewSymbolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false supplies layout params without attaching. parent must
    // be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.mobile_view_symbol, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MobileViewSymbolBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // Checked first, so a root lacking both symbol_checkbox and symbol_text reports
      // symbol_checkbox.
      id = R.id.symbol_checkbox;
      RadioButton symbolCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (symbolCheckbox == null) {
        break missingId;
      }

      id = R.id.symbol_image;
      ImageView symbolImage = ViewBindings.findChildViewById(rootView, id);
      if (symbolImage == null) {
        break missingId;
      }

      id = R.id.symbol_text;
      TextView symbolText = ViewBindings.findChildViewById(rootView, id);
      if (symbolText == null) {
        break missingId;
      }

      // This cast throws ClassCastException unless the root is a ConstraintLayout.
      ConstraintLayout symbolView = (ConstraintLayout) rootView;

      return new MobileViewSymbolBinding((ConstraintLayout) rootView, symbolCheckbox, symbolImage,
          symbolText, symbolView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
