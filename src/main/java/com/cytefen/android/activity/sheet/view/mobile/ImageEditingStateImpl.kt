package com.cytefen.android.activity.sheet.view.mobile

import android.net.Uri
import android.os.Bundle
import com.cytefen.android.model.ViewModelColumnIndex
import com.cytefen.android.model.ViewModelRowIndex

/**
 * The state in the states of selected cell, when an image is currently being edited.
 * Its successors are [ImageSavingStateImpl] (the cancel call(edit image is cancelled))
 */

class ImageEditingStateImpl (
	private val rowViewModelIndex: ViewModelRowIndex,
	private val columnViewModelIndex: ViewModelColumnIndex,
	val originalUri: Uri,
	override val temporaryUri: Uri,
	override val isRestoring: Boolean = false)
	: StateImpl(), ImageEditingState {


	/**
	 * Keys must match those read in restore(). isRestoring is not written; restore() always sets
	 * it to true.
	 */
	override fun saveToBundle(): Bundle {
		val bundle = Bundle()
		bundle.putInt("rowViewModelIndex", rowViewModelIndex.asInt())
		bundle.putInt("columnViewModelIndex", columnViewModelIndex.asInt())
		bundle.putParcelable("originalUri", originalUri)
		bundle.putParcelable("temporaryUri", temporaryUri)
		return bundle
	}

	/**
	 * Cancelling saves the original image. Success swaps in the edited file. Both keep the
	 * temporary URI.
	 */
	override fun onImageEditCancelled(): StateImpl =
			ImageSavingStateImpl(rowViewModelIndex, columnViewModelIndex, originalUri, temporaryUri)

	override fun onImageEditSuccess(editedFileUri: Uri): StateImpl {
		return  ImageSavingStateImpl(rowViewModelIndex, columnViewModelIndex, editedFileUri, temporaryUri)
	}

	companion object RestoreFactory {
		/**
		 * Recreates a previously saved ImageEditingState.
		 *
		 * @param stateBundle the state bundle to restore from.
		 */
		fun restore(stateBundle: Bundle): ImageEditingStateImpl {
			val selectedRowIndex = ViewModelRowIndex(stateBundle.getInt("rowViewModelIndex"))
			val selectedColIndex = ViewModelColumnIndex(stateBundle.getInt("columnViewModelIndex"))
			// Throws if the bundle lacks either URI, so only bundles from saveToBundle() are
			// valid.
			val originalUIri = stateBundle.getParcelable<Uri>("originalUri")!!
			val temporaryUri = stateBundle.getParcelable<Uri>("temporaryUri")!!

			return ImageEditingStateImpl(selectedRowIndex, selectedColIndex, originalUIri, temporaryUri, true)
		}
	}

}
