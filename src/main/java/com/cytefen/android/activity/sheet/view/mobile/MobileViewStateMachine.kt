/*
 * Keeps the current mobile-view state and turns each event into a transition: every public event
 * method calls the matching method on the current state and assigns what it returns. Each
 * assignment runs CurrentStateProperty's hooks, which attach the new state to gridProvider, call
 * onTransition and, on a real change, call init. Events that carry row and column numbers wrap
 * them in view-model index types first. save and restore carry the state across a Bundle by its
 * class simple name, so restore can rebuild only the state types it names.
 */
package com.cytefen.android.activity.sheet.view.mobile

import android.net.Uri
import android.os.Bundle
import com.cytefen.android.model.ViewModelColumnIndex
import com.cytefen.android.model.ViewModelRowIndex
import com.cytefen.android.util.LocalBitmap

class MobileViewStateMachine(@JvmField val gridProvider: GridProvider) {

    /**
     * Called with the old and then the new state on every assignment, including when a state
     * returns itself.
     */
    var onTransition: ((State, State) -> Unit)? = null
    /**
     * Called with the new state only when it differs from the old one by equals.
     */
    var init: ((State) -> Unit)? = null

    /**
     * Starts at a fresh InitStateImpl, for which no hooks fire, so the listeners must be set
     * before the first event to hear any transition.
     */
    var currentState: StateImpl by CurrentStateProperty(InitStateImpl(), this)

    /**
     * Always saves the class simple name, and adds the state's own bundle only for a
     * RestorableState; for example, a current EditStateImpl is saved with state_name
     * EditStateImpl.
     */
    fun save(): Bundle {
        val state = currentState
        return Bundle().apply {
            putString("state_name", state::class.simpleName)
            if (state is RestorableState) {
                putBundle("state_bundle", state.saveToBundle())
            }
        }
    }

    /**
     * Without a state bundle it returns at once, so a saved non-restorable state leaves the
     * current state as it is. Only the four named types are rebuilt, and any other name is
     * ignored. Each rebuilt state goes through the normal setter, so it is attached and the
     * listeners fire.
     */
    fun restore(bundle: Bundle) {
        val stateBundle = bundle.getBundle("state_bundle") ?: return
        val stateName = bundle.getString("state_name")
        when (stateName) {
            EditStateImpl::class.simpleName -> {
                currentState = EditStateImpl.RestoreFactory.restore(stateBundle)
            }
            TakingImageFromCameraStateImpl::class.simpleName -> {
                currentState = TakingImageFromCameraStateImpl.RestoreFactory.restore(stateBundle)
            }
            ImageEditingStateImpl::class.simpleName -> {
                currentState = ImageEditingStateImpl.RestoreFactory.restore(stateBundle)
            }
            PickLocationStateImpl::class.simpleName -> {
                currentState = PickLocationStateImpl.RestoreFactory.restore(stateBundle)
            }
        }
    }

    fun start() {
        currentState = currentState.start()
    }

    fun editField(rowViewModelIndex: Int, columnViewModelIndex: Int) {
        currentState = currentState.editField(ViewModelRowIndex(rowViewModelIndex), ViewModelColumnIndex(columnViewModelIndex))
    }

    fun commitEdits() {
        currentState = currentState.commitEdits()
    }

    fun cancelEdits() {
        currentState = currentState.cancelEdits()
    }

    fun onSaveSuccess(needsRefresh: Boolean) {
        currentState = currentState.onSaveSuccess(needsRefresh)
    }

    fun onSaveFailed() {
        currentState = currentState.onSaveFailed()
    }

    /**
     * Row-not-found, unexpected and parsing failures each go to a separate state method, so a
     * state can answer each one differently.
     */
    fun onSaveFailedRowNotFound() {
        currentState = currentState.onRowNotFound()
    }

    fun onSaveFailedUnexpectedError() {
        currentState = currentState.onUnexpectedError()
    }

    fun onSaveParsingFailedError() {
        currentState = currentState.onParsingSaveError()
    }

    /**
     * Action outcomes: success carries nothing, while failure carries the row id and the exception
     * to the state.
     */
    fun onActionSuccess() {
        currentState = currentState.onActionSuccess()
    }

    fun onActionFailed(rowId: Long, exception: Exception) {
        currentState = currentState.onActionFailure(rowId, exception)
    }

    fun performAction(rowId: Long, actionId: String, position: Int) {
        currentState = currentState.performAction(rowId, actionId, position)
    }

    fun onEnterEditModeSuccess() {
        currentState = currentState.enterEditModeSuccess()
    }

    fun onEnterEditModeFail() {
        currentState = currentState.enterEditModeFail()
    }

    fun onRefreshDone() {
        currentState = currentState.onRefreshDone()
    }

    fun onRefreshFailed() {
        currentState = currentState.onRefreshFailed()
    }

    fun refresh() {
        currentState = currentState.onRefresh()
    }

    fun refreshLocally() {
        currentState = currentState.onRefreshLocally()
    }

    fun takePictureFromCamera() {
        currentState = currentState.takePictureFromCamera()
    }

    /**
     * Cancelling the image and leaving camera mode are distinct events, sent as
     * takePictureCancelled and takePictureAbandoned.
     */
    fun cancelAddingImage() {
        currentState = currentState.takePictureCancelled()
    }

    fun exitCameraMode() {
        currentState = currentState.takePictureAbandoned()
    }

    fun imageSelected(imageUri: Uri) {
        currentState = currentState.imageSelected(imageUri)
    }

    fun imageLoaded(bitmap: LocalBitmap, temporaryUri: Uri) {
        currentState = currentState.imageLoaded(bitmap, temporaryUri)
    }

    fun imageLoadFailure() {
        currentState = currentState.imageLoadFailure()
    }

    fun onImageEditSuccess(editedFileUri: Uri) {
        currentState = currentState.onImageEditSuccess(editedFileUri)
    }

    fun onImageEditCancelled() {
        currentState = currentState.onImageEditCancelled()
    }

    fun handleImageResult(image: LocalBitmap) {
        currentState = currentState.onImageResultOk(image)
    }

    fun onImageSaveFailure() {
        currentState = currentState.onImageSavingFailure()
    }

    fun cameraPermissionGranted() {
        currentState = currentState.onCameraPermissionGranted()
    }

    fun cameraPermissionDenied() {
        currentState = currentState.onCameraPermissionDenied()
    }

    fun handleContactPermissions(rowViewModelIndex: Int, columnViewModelIndex: Int) {
        currentState = currentState.onHandleContactPermissions(ViewModelRowIndex(rowViewModelIndex), ViewModelColumnIndex(columnViewModelIndex))
    }

    fun contactPermissionGranted() {
        currentState = currentState.onContactPermissionGranted()
    }

    fun contactPermissionDenied() {
        currentState = currentState.onContactPermissionDenied()
    }

    fun pickLocation() {
        currentState = currentState.pickLocation()
    }

    fun locationConfirmed() {
        currentState = currentState.locationConfirmed()
    }

    /**
     * clearField names the field; confirmation arrives as the separate fieldClearConfirm event.
     */
    fun clearField(rowViewModelIndex: Int, columnViewModelIndex: Int) {
        currentState = currentState.clearField(ViewModelRowIndex(rowViewModelIndex), ViewModelColumnIndex(columnViewModelIndex))
    }

    fun fieldClearConfirm() {
        currentState = currentState.fieldClearConfirm()
    }

    fun retrySaveError() {
        currentState = currentState.retrySaveError()
    }

    fun cancelSaveError() {
        currentState = currentState.cancelSaveError()
    }
}
