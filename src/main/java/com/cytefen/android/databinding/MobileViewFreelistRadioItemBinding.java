/*
 * Binds the radio-style list row: a ConstraintLayout root holding a name TextView and an
 * ImageView. inflate creates the row from its layout resource and passes the root to bind. bind
 * finds both children and either returns the binding or throws, naming the first missing id.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;

public final class MobileViewFreelistRadioItemBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView radiolistItemName;

  @NonNull
  public final ImageView radiolistItemRadio;

  public MobileViewFreelistRadioItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView radiolistItemName, @NonNull ImageView radiolistItemRadio) {
    this.rootView = rootView;
    this.radiolistItemName = radiolistItemName;
    this.radiolistItemRadio = radiolistItemRadio;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MobileViewFreelistRadioItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false supplies layout params without attaching. parent must
    // be non-null if attachToParent is true, because addView is called on it then.
    View root = inflater.inflate(R.layout.mobile_view_freelist_radio_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MobileViewFreelistRadioItemBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // The name is looked up before the image, so a row missing both reports radiolist_item_name.
      id = R.id.radiolist_item_name;
      TextView radiolistItemName = ViewBindings.findChildViewById(rootView, id);
      if (radiolistItemName == null) {
        break missingId;
      }

      id = R.id.radiolist_item_radio;
      ImageView radiolistItemRadio = ViewBindings.findChildViewById(rootView, id);
      if (radiolistItemRadio == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root and throws ClassCastException otherwise.
      return new MobileViewFreelistRadioItemBinding((ConstraintLayout) rootView, radiolistItemName,
          radiolistItemRadio);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
