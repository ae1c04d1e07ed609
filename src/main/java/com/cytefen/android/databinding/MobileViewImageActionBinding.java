/*
 * Binds the small image action layout, a FrameLayout root holding one TextView. Only bind is
 * offered, so the view must already exist. MobileViewImageEditingModalViewBinding calls bind on
 * each of its two action children.
 */
package com.cytefen.android.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;

public final class MobileViewImageActionBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TextView imageActionText;

  public MobileViewImageActionBinding(@NonNull FrameLayout rootView,
      @NonNull TextView imageActionText) {
    this.rootView = rootView;
    this.imageActionText = imageActionText;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MobileViewImageActionBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.image_action_text;
      TextView imageActionText = ViewBindings.findChildViewById(rootView, id);
      if (imageActionText == null) {
        break missingId;
      }

      // The root itself must be a FrameLayout. Any other type makes this cast throw
      // ClassCastException.
      return new MobileViewImageActionBinding((FrameLayout) rootView, imageActionText);
    }
    // With only one lookup, the only id this can ever report is image_action_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
