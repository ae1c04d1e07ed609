/*
 * Holds typed references to four child views of an already inflated view: three images and a title
 * text. The class has no inflate method, so the view must be built elsewhere and passed to bind,
 * which accepts a root of any View class.
 */
package com.cytefen.android.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;

public final class MobileViewFieldBaseBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final ImageView baselineImage;

  @NonNull
  public final ImageView formulaImage;

  @NonNull
  public final ImageView lockedImage;

  @NonNull
  public final TextView titleText;

  public MobileViewFieldBaseBinding(@NonNull View rootView, @NonNull ImageView baselineImage,
      @NonNull ImageView formulaImage, @NonNull ImageView lockedImage,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.baselineImage = baselineImage;
    this.formulaImage = formulaImage;
    this.lockedImage = lockedImage;
    this.titleText = titleText;
  }

  /**
   * Looks up the children in order of ID name and returns a binding only if all four exist;
   * otherwise the NullPointerException names the first missing ID, so formula_image is reported
   * when both it and title_text are absent.
   */
  @NonNull
  public static MobileViewFieldBaseBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.baseline_image;
      ImageView baselineImage = ViewBindings.findChildViewById(rootView, id);
      if (baselineImage == null) {
        break missingId;
      }

      id = R.id.formula_image;
      ImageView formulaImage = ViewBindings.findChildViewById(rootView, id);
      if (formulaImage == null) {
        break missingId;
      }

      id = R.id.locked_image;
      ImageView lockedImage = ViewBindings.findChildViewById(rootView, id);
      if (lockedImage == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // rootView is stored without a cast, so the binding works whatever layout class sits at the
      // root.
      return new MobileViewFieldBaseBinding(rootView, baselineImage, formulaImage, lockedImage,
          titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
