/*
 * Wraps the markup toolbar, a ConstraintLayout holding four pen color radio buttons, a radio
 * group, and undo and redo image views. bind looks up these seven views by ID in a fixed order. It
 * leaves the labelled block at the first missing view and throws with that view's resource name.
 * When all are present, it passes them to the constructor in declaration order.
 */
package com.cytefen.android.photo.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.photo.R;

public final class PhotoEditorMarkupToolbarBinding {
	@NonNull
	public final ConstraintLayout rootView;

	@NonNull
	public final AppCompatRadioButton penColor0;

	@NonNull
	public final AppCompatRadioButton penColor1;

	@NonNull
	public final AppCompatRadioButton penColor2;

	@NonNull
	public final AppCompatRadioButton penColor3;

	/**
	 * Held apart from the four buttons; bind only requires each to exist somewhere under the root
	 * and checks nothing about which group the buttons sit in.
	 */
	@NonNull
	public final RadioGroup penColorBar;

	@NonNull
	public final ImageView redoMarkup;

	@NonNull
	public final ImageView undoMarkup;

	public PhotoEditorMarkupToolbarBinding (@NonNull ConstraintLayout rootView, @NonNull AppCompatRadioButton penColor0, @NonNull AppCompatRadioButton penColor1, @NonNull AppCompatRadioButton penColor2, @NonNull AppCompatRadioButton penColor3, @NonNull RadioGroup penColorBar, @NonNull ImageView redoMarkup, @NonNull ImageView undoMarkup) {
		this.rootView = rootView;
		this.penColor0 = penColor0;
		this.penColor1 = penColor1;
		this.penColor2 = penColor2;
		this.penColor3 = penColor3;
		this.penColorBar = penColorBar;
		this.redoMarkup = redoMarkup;
		this.undoMarkup = undoMarkup;
	}

	@NonNull
	public ConstraintLayout getRoot () {
		return rootView;
	}

	@NonNull
	public static PhotoEditorMarkupToolbarBinding bind (@NonNull View rootView) {
		int id;
		missingId: {
			id = R.id.penColor0;
			// Found views are cast to AppCompatRadioButton at this assignment, so a plain view
			// under penColor0 fails with ClassCastException instead of the missing-view error.
			AppCompatRadioButton penColor0 = ViewBindings.findChildViewById(rootView, id);
			if (penColor0 == null) {
				break missingId;
			}

			id = R.id.penColor1;
			AppCompatRadioButton penColor1 = ViewBindings.findChildViewById(rootView, id);
			if (penColor1 == null) {
				break missingId;
			}

			id = R.id.penColor2;
			AppCompatRadioButton penColor2 = ViewBindings.findChildViewById(rootView, id);
			if (penColor2 == null) {
				break missingId;
			}

			id = R.id.penColor3;
			AppCompatRadioButton penColor3 = ViewBindings.findChildViewById(rootView, id);
			if (penColor3 == null) {
				break missingId;
			}

			id = R.id.penColorBar;
			RadioGroup penColorBar = ViewBindings.findChildViewById(rootView, id);
			if (penColorBar == null) {
				break missingId;
			}

			id = R.id.redoMarkup;
			ImageView redoMarkup = ViewBindings.findChildViewById(rootView, id);
			if (redoMarkup == null) {
				break missingId;
			}

			id = R.id.undoMarkup;
			ImageView undoMarkup = ViewBindings.findChildViewById(rootView, id);
			if (undoMarkup == null) {
				break missingId;
			}

			return new PhotoEditorMarkupToolbarBinding((ConstraintLayout) rootView, penColor0, penColor1,
					penColor2, penColor3, penColorBar, redoMarkup, undoMarkup);
		}
		// For example, with penColor2 absent, penColor0 and penColor1 are found, id is left at
		// R.id.penColor2, and the checks for penColor3, penColorBar and both markup images never
		// run.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
