/*
 * Wraps the crop toolbar, a ConstraintLayout with one required rotate image; bind checks for that
 * single view and throws with its resource name when it is absent.
 */
package com.cytefen.android.photo.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.photo.R;

public final class PhotoEditorCropToolbarBinding {
	@NonNull
	public final ConstraintLayout rootView;

	@NonNull
	public final ImageView rotateImage;

	public PhotoEditorCropToolbarBinding (@NonNull ConstraintLayout rootView, @NonNull ImageView rotateImage) {
		this.rootView = rootView;
		this.rotateImage = rotateImage;
	}

	@NonNull
	public ConstraintLayout getRoot () {
		return rootView;
	}

	@NonNull
	public static PhotoEditorCropToolbarBinding bind (@NonNull View rootView) {
		int id = R.id.rotateImage;
		ImageView rotateImage = ViewBindings.findChildViewById(rootView, id);
		if (rotateImage == null) {
			String missingId = rootView.getResources().getResourceName(id);
			throw new NullPointerException("Missing required view with ID: ".concat(missingId));
		}
		// The cast needs the toolbar root to be a ConstraintLayout; the parent binding passes in
		// the view it found under cropToolbar.
		return new PhotoEditorCropToolbarBinding((ConstraintLayout) rootView, rotateImage);
	}
}
