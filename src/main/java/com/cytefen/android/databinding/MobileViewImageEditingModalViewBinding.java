/*
 * Binds the image editing modal, a ConstraintLayout root with two children, clear_field and
 * edit_field. Each child is itself bound as a MobileViewImageActionBinding. inflate creates the
 * tree and passes it to bind. bind finds each child, binds its inner layout at once, and throws
 * naming the first missing id.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;

public final class MobileViewImageEditingModalViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Nested binding whose rootView is the clear_field view found under this root.
   */
  @NonNull
  public final MobileViewImageActionBinding clearField;

  @NonNull
  public final MobileViewImageActionBinding editField;

  public MobileViewImageEditingModalViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull MobileViewImageActionBinding clearField,
      @NonNull MobileViewImageActionBinding editField) {
    this.rootView = rootView;
    this.clearField = clearField;
    this.editField = editField;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MobileViewImageEditingModalViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent must be non-null when attachToParent is true, since addView is called on it.
    View root = inflater.inflate(R.layout.mobile_view_image_editing_modal_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MobileViewImageEditingModalViewBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.clear_field;
      View clearField = ViewBindings.findChildViewById(rootView, id);
      if (clearField == null) {
        break missingId;
      }
      // The nested bind runs before edit_field is looked up. A clear_field lacking its
      // image_action_text therefore throws from inside that call, naming image_action_text, even
      // if edit_field is also absent. That exception is not caught here.
      MobileViewImageActionBinding binding_clearField = MobileViewImageActionBinding.bind(clearField);

      id = R.id.edit_field;
      View editField = ViewBindings.findChildViewById(rootView, id);
      if (editField == null) {
        break missingId;
      }
      MobileViewImageActionBinding binding_editField = MobileViewImageActionBinding.bind(editField);

      // Both nested bindings are complete by this point. The cast requires a ConstraintLayout
      // root.
      return new MobileViewImageEditingModalViewBinding((ConstraintLayout) rootView,
          binding_clearField, binding_editField);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
