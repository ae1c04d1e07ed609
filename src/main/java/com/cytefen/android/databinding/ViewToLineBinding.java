/*
 * Holds the CollaboratorSelectionView of the recipient-line layout, found beneath a
 * caller-supplied root by bind.
 */
package com.cytefen.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;
import com.cytefen.android.widgets.email.CollaboratorSelectionView;

public final class ViewToLineBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final CollaboratorSelectionView sendTo;

  public ViewToLineBinding(@NonNull View rootView, @NonNull CollaboratorSelectionView sendTo) {
    this.rootView = rootView;
    this.sendTo = sendTo;
  }

  @NonNull
  public static ViewToLineBinding bind(@NonNull View rootView) {
    int id;
    // A single lookup: when no send_to view is found beneath rootView the code breaks out and
    // throws a NullPointerException carrying that id's resource name; a view of the wrong class
    // instead fails the assignment with ClassCastException.
    missingId: {
      id = R.id.send_to;
      CollaboratorSelectionView sendTo = ViewBindings.findChildViewById(rootView, id);
      if (sendTo == null) {
        break missingId;
      }

      return new ViewToLineBinding(rootView, sendTo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
