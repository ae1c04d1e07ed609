/*
 * Declares the photo module's integer view IDs as blank static finals and fills them all in one
 * static initializer.
 */
package com.cytefen.android.photo;

public final class R$id {
	public static final int cropImageView;

	public static final int cropMode;

	public static final int cropToolbar;

	public static final int croppingOverlay;

	public static final int markupMode;

	public static final int markupOverlay;

	public static final int markupToolbar;

	public static final int penColor;

	public static final int penColor0;

	public static final int penColor1;

	public static final int penColor2;

	public static final int penColor3;

	public static final int penColorBar;

	public static final int photoContainer;

	public static final int previewOverlay;

	public static final int previewToolbar;

	public static final int redoCrop;

	public static final int redoMarkup;

	public static final int rotateImage;

	public static final int saveImage;

	public static final int toolbarContainer;

	public static final int undoCrop;

	public static final int undoMarkup;

	static {
		// Blank static finals may be assigned only once, and here that happens when the class is
		// first initialized. Because they are not constant expressions, code that reads them
		// fetches the value at run time instead of having it copied in at compile time.
		cropImageView = 2131362349;
		cropMode = 2131362350;
		cropToolbar = 2131362351;
		croppingOverlay = 2131362352;
		markupMode = 2131362880;
		markupOverlay = 2131362881;
		markupToolbar = 2131362882;
		penColor = 2131363160;
		penColor0 = 2131363161;
		penColor1 = 2131363162;
		penColor2 = 2131363163;
		penColor3 = 2131363164;
		penColorBar = 2131363165;
		photoContainer = 2131363174;
		previewOverlay = 2131363193;
		previewToolbar = 2131363194;
		redoCrop = 2131363249;
		redoMarkup = 2131363250;
		rotateImage = 2131363281;
		saveImage = 2131363297;
		toolbarContainer = 2131363591;
		undoCrop = 2131363633;
		undoMarkup = 2131363634;
	}
}
