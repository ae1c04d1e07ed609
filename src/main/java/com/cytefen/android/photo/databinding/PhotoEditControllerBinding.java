/*
 * Wraps the photo editing screen: a ConstraintLayout root holding a crop image view, a cropping
 * overlay, a drawing overlay, two floating mode buttons, a preview overlay, two frame containers
 * and three toolbars. Each toolbar gets its own nested binding. inflate builds the tree from the
 * photo_edit_controller layout and hands its root to bind. bind finds every required view by ID in
 * a fixed order and binds each toolbar right after finding it. It then either returns the full set
 * or throws, naming the first view it could not find.
 */
package com.cytefen.android.photo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.cytefen.android.photo.BrushView;
import com.cytefen.android.photo.R;
import com.yalantis.ucrop.view.GestureCropImageViewImpl;
import com.yalantis.ucrop.view.OverlayViewImpl;

public final class PhotoEditControllerBinding {
	@NonNull
	public final ConstraintLayout rootView;

	@NonNull
	public final GestureCropImageViewImpl cropImageView;

	@NonNull
	public final FloatingActionButton cropMode;

	/**
	 * Nested binding, so a caller reaches the rotate control as cropToolbar.rotateImage instead of
	 * holding the toolbar view itself.
	 */
	@NonNull
	public final PhotoEditorCropToolbarBinding cropToolbar;

	@NonNull
	public final OverlayViewImpl croppingOverlay;

	@NonNull
	public final FloatingActionButton markupMode;

	@NonNull
	public final BrushView markupOverlay;

	@NonNull
	public final PhotoEditorMarkupToolbarBinding markupToolbar;

	@NonNull
	public final FrameLayout photoContainer;

	/**
	 * Typed as plain View, so bind accepts a view of any class under previewOverlay.
	 */
	@NonNull
	public final View previewOverlay;

	@NonNull
	public final PhotoEditorPreviewToolbarBinding previewToolbar;

	@NonNull
	public final FrameLayout toolbarContainer;

	public PhotoEditControllerBinding (@NonNull ConstraintLayout rootView, @NonNull GestureCropImageViewImpl cropImageView, @NonNull FloatingActionButton cropMode, @NonNull PhotoEditorCropToolbarBinding cropToolbar, @NonNull OverlayViewImpl croppingOverlay, @NonNull FloatingActionButton markupMode, @NonNull BrushView markupOverlay, @NonNull PhotoEditorMarkupToolbarBinding markupToolbar, @NonNull FrameLayout photoContainer, @NonNull View previewOverlay, @NonNull PhotoEditorPreviewToolbarBinding previewToolbar, @NonNull FrameLayout toolbarContainer) {
		this.rootView = rootView;
		this.cropImageView = cropImageView;
		this.cropMode = cropMode;
		this.cropToolbar = cropToolbar;
		this.croppingOverlay = croppingOverlay;
		this.markupMode = markupMode;
		this.markupOverlay = markupOverlay;
		this.markupToolbar = markupToolbar;
		this.photoContainer = photoContainer;
		this.previewOverlay = previewOverlay;
		this.previewToolbar = previewToolbar;
		this.toolbarContainer = toolbarContainer;
	}

	@NonNull
	public ConstraintLayout getRoot () {
		return rootView;
	}

	@NonNull
	public static PhotoEditControllerBinding inflate (@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, boolean attachToParent) {
		// The parent supplies layout params, but attaching is left to the next line, so bind
		// always gets the layout's own root and never the parent.
		View root = inflater.inflate(R.layout.photo_edit_controller, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static PhotoEditControllerBinding bind (@NonNull View rootView) {
		int id;
		// Every failed check breaks out of this block to the throw at the end, with id still
		// holding the ID being tried; the return is reached only when all eleven lookups succeed.
		missingId: {
			id = R.id.cropImageView;
			// The generic lookup result is cast to the local variable's type at this assignment,
			// so a view of another class under this ID fails with ClassCastException rather than
			// the missing-view error.
			GestureCropImageViewImpl cropImageView = ViewBindings.findChildViewById(rootView, id);
			if (cropImageView == null) {
				break missingId;
			}

			id = R.id.cropMode;
			FloatingActionButton cropMode = ViewBindings.findChildViewById(rootView, id);
			if (cropMode == null) {
				break missingId;
			}

			id = R.id.cropToolbar;
			View cropToolbar = ViewBindings.findChildViewById(rootView, id);
			if (cropToolbar == null) {
				break missingId;
			}
			// The toolbar is bound before the remaining lookups. A view missing inside it, such as
			// rotateImage, therefore throws from the nested bind naming rotateImage, and
			// croppingOverlay and every later view are never checked.
			PhotoEditorCropToolbarBinding binding_cropToolbar = PhotoEditorCropToolbarBinding.bind(cropToolbar);

			id = R.id.croppingOverlay;
			OverlayViewImpl croppingOverlay = ViewBindings.findChildViewById(rootView, id);
			if (croppingOverlay == null) {
				break missingId;
			}

			id = R.id.markupMode;
			FloatingActionButton markupMode = ViewBindings.findChildViewById(rootView, id);
			if (markupMode == null) {
				break missingId;
			}

			id = R.id.markupOverlay;
			BrushView markupOverlay = ViewBindings.findChildViewById(rootView, id);
			if (markupOverlay == null) {
				break missingId;
			}

			id = R.id.markupToolbar;
			View markupToolbar = ViewBindings.findChildViewById(rootView, id);
			if (markupToolbar == null) {
				break missingId;
			}
			PhotoEditorMarkupToolbarBinding binding_markupToolbar = PhotoEditorMarkupToolbarBinding.bind(markupToolbar);

			id = R.id.photoContainer;
			FrameLayout photoContainer = ViewBindings.findChildViewById(rootView, id);
			if (photoContainer == null) {
				break missingId;
			}

			id = R.id.previewOverlay;
			View previewOverlay = ViewBindings.findChildViewById(rootView, id);
			if (previewOverlay == null) {
				break missingId;
			}

			id = R.id.previewToolbar;
			View previewToolbar = ViewBindings.findChildViewById(rootView, id);
			if (previewToolbar == null) {
				break missingId;
			}
			PhotoEditorPreviewToolbarBinding binding_previewToolbar = PhotoEditorPreviewToolbarBinding.bind(previewToolbar);

			id = R.id.toolbarContainer;
			FrameLayout toolbarContainer = ViewBindings.findChildViewById(rootView, id);
			if (toolbarContainer == null) {
				break missingId;
			}

			// The root cast needs the layout's top element to be a ConstraintLayout; the three
			// toolbar arguments are the nested bindings, not the views found above.
			return new PhotoEditControllerBinding((ConstraintLayout) rootView, cropImageView, cropMode,
					binding_cropToolbar, croppingOverlay, markupMode, markupOverlay, binding_markupToolbar,
					photoContainer, previewOverlay, binding_previewToolbar, toolbarContainer);
		}
		// Example: if toolbarContainer is absent, every earlier lookup has passed, id is
		// R.id.toolbarContainer when the block is left, and the message ends with its qualified
		// name.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
