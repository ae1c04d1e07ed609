/*
 * Inflates or wraps the attachment-item layout and returns one object that holds typed references
 * to its four child views and its root ConstraintLayout. inflate builds the view tree, attaches it
 * only on request, and then always goes through bind, so both entry points share one lookup path.
 * bind finds each child by id in a fixed order and builds the instance only when every lookup
 * succeeds; otherwise it throws, naming the first id it could not find. All fields are final and
 * set once by the constructor.
 */
package com.cytefen.android.forms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.forms.R;

public final class NativeFormAttachmentItemBinding {
  public final ConstraintLayout rootView;

  public final ImageView attachmentIcon;

  public final ImageView attachmentMenu;

  public final TextView attachmentName;

  public final TextView attachmentSize;

  public NativeFormAttachmentItemBinding(ConstraintLayout rootView,
      ImageView attachmentIcon, ImageView attachmentMenu,
      TextView attachmentName, TextView attachmentSize) {
    this.rootView = rootView;
    this.attachmentIcon = attachmentIcon;
    this.attachmentMenu = attachmentMenu;
    this.attachmentName = attachmentName;
    this.attachmentSize = attachmentSize;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static NativeFormAttachmentItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing false here makes inflate return the layout's own root rather than parent, so the
    // addView below is what attaches it; parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.native_form_attachment_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static NativeFormAttachmentItemBinding bind(View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // id is reassigned before each lookup so that at a break it holds the id that just failed;
      // e.g. if attachment_icon is found but attachment_menu is not, the message names
      // attachment_menu even when attachment_size is also absent.
      id = R.id.attachment_icon;
      ImageView attachmentIcon = ViewBindings.findChildViewById(rootView, id);
      if (attachmentIcon == null) {
        break missingId;
      }

      id = R.id.attachment_menu;
      ImageView attachmentMenu = ViewBindings.findChildViewById(rootView, id);
      if (attachmentMenu == null) {
        break missingId;
      }

      id = R.id.attachment_name;
      TextView attachmentName = ViewBindings.findChildViewById(rootView, id);
      if (attachmentName == null) {
        break missingId;
      }

      id = R.id.attachment_size;
      TextView attachmentSize = ViewBindings.findChildViewById(rootView, id);
      if (attachmentSize == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed; a root that is not a ConstraintLayout fails
      // here with ClassCastException.
      return new NativeFormAttachmentItemBinding((ConstraintLayout) rootView, attachmentIcon,
          attachmentMenu, attachmentName, attachmentSize);
    }
    // getResourceName turns the numeric id back into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
