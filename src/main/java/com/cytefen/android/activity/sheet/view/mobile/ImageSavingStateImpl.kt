package com.cytefen.android.activity.sheet.view.mobile

import android.net.Uri
import com.cytefen.android.model.ViewModelColumnIndex
import com.cytefen.android.model.ViewModelRowIndex
import com.cytefen.android.util.LocalBitmap

/**
 * The state in the states of selected cell, when an image is currently being saved(calling createCellImage api).
 * Its successors are [ViewState] (save image result failed) [EditStateImpl] (save image result ok)
 */
class ImageSavingStateImpl (
	val rowViewModelIndex: ViewModelRowIndex,
	val columnViewModelIndex: ViewModelColumnIndex,
	override val imageUri: Uri,
	override val temporaryUri: Uri)
	: StateImpl(), ImageSavingState {


	/**
	 * The same cell moves into editing with the image that was read.
	 */
	override fun onImageResultOk(image: LocalBitmap): StateImpl = EditStateImpl(rowViewModelIndex, columnViewModelIndex, image = image)

	/**
	 * On failure the cell selection is lost and a fresh view state starts.
	 */
	override fun onImageSavingFailure() : StateImpl =  ViewStateImpl()
}
