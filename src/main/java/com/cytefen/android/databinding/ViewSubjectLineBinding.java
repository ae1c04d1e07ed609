/*
 * Holds the EMailSubjectView of the subject-line layout, found beneath a caller-supplied root by
 * bind.
 */
package com.cytefen.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;
import com.cytefen.android.widgets.email.EMailSubjectView;

public final class ViewSubjectLineBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final EMailSubjectView subject;

  public ViewSubjectLineBinding(@NonNull View rootView, @NonNull EMailSubjectView subject) {
    this.rootView = rootView;
    this.subject = subject;
  }

  @NonNull
  public static ViewSubjectLineBinding bind(@NonNull View rootView) {
    int id;
    // A single lookup: if no view with id subject is found beneath rootView, the block is left and
    // a NullPointerException naming that id is thrown instead of a binding being returned; a found
    // view of another type fails the assignment with ClassCastException.
    missingId: {
      id = R.id.subject;
      EMailSubjectView subject = ViewBindings.findChildViewById(rootView, id);
      if (subject == null) {
        break missingId;
      }

      return new ViewSubjectLineBinding(rootView, subject);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
