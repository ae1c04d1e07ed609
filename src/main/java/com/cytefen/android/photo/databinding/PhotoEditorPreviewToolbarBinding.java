/*
 * Wraps the preview toolbar, a ConstraintLayout with redo crop, save and undo crop image views;
 * bind requires all three, checks them in that order and throws naming the first missing one.
 */
package com.cytefen.android.photo.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.photo.R;

public final class PhotoEditorPreviewToolbarBinding {
	@NonNull
	public final ConstraintLayout rootView;

	@NonNull
	public final ImageView redoCrop;

	@NonNull
	public final ImageView saveImage;

	@NonNull
	public final ImageView undoCrop;

	public PhotoEditorPreviewToolbarBinding (@NonNull ConstraintLayout rootView, @NonNull ImageView redoCrop, @NonNull ImageView saveImage, @NonNull ImageView undoCrop) {
		this.rootView = rootView;
		this.redoCrop = redoCrop;
		this.saveImage = saveImage;
		this.undoCrop = undoCrop;
	}

	@NonNull
	public ConstraintLayout getRoot () {
		return rootView;
	}

	@NonNull
	public static PhotoEditorPreviewToolbarBinding bind (@NonNull View rootView) {
		int id;
		// The labelled block lets each failed check jump past the return to the single throw
		// below, with id still set to the view that was not found.
		missingId: {
			id = R.id.redoCrop;
			ImageView redoCrop = ViewBindings.findChildViewById(rootView, id);
			if (redoCrop == null) {
				break missingId;
			}

			id = R.id.saveImage;
			ImageView saveImage = ViewBindings.findChildViewById(rootView, id);
			if (saveImage == null) {
				break missingId;
			}

			id = R.id.undoCrop;
			ImageView undoCrop = ViewBindings.findChildViewById(rootView, id);
			if (undoCrop == null) {
				break missingId;
			}

			// Reached only when all three views were found; the root cast needs the toolbar's top
			// element to be a ConstraintLayout.
			return new PhotoEditorPreviewToolbarBinding((ConstraintLayout) rootView, redoCrop, saveImage, undoCrop);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
