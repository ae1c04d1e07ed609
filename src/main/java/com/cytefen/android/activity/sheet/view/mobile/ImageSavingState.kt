package com.cytefen.android.activity.sheet.view.mobile

import android.net.Uri

/**
 * The state in the states of selected cell, when an image is currently being saved(calling createCellImage api).
 * Its successors are [ViewState] (save image result failed) [EditStateImpl] (save image result ok)
 */
interface ImageSavingState : State {
	/**
	 * The original image after a cancel, or the edited file after a success.
	 */
	val imageUri: Uri
	val temporaryUri: Uri
}
