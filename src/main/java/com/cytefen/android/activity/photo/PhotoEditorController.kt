/*
 * Runs a photo editor screen with crop, markup and preview modes. It passes user actions from the
 * view to a view model and pushes the view model's live state back into the view. The controller
 * is the view's callback, markup-path listener and pen-color listener, and it forwards each event
 * to the view model or to the save listener. The inPreview flag tracks preview versus editing,
 * picks which of the save and done menu items shows, and is set by toggleToPreview. onCreate must
 * run before createView, and both must run before any callback, because activity and view are
 * lateinit.
 */
package com.cytefen.android.activity.photo

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.net.Uri
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.cytefen.android.R
import com.cytefen.android.activity.base.ViewControllerLifecycleOwner
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.legacymvc.ActionBarState
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenu
import com.cytefen.android.photo.BrushView
import com.cytefen.android.photo.OnPhotoSaveListener
import com.cytefen.android.photo.PhotoData
import com.cytefen.android.photo.PhotoEditorView
import com.cytefen.android.ux.ChoiceBottomSheetDialogFragment
import com.cytefen.android.ux.ChoiceBottomSheetItems
import com.cytefen.android.ux.ChoiceBottomSheetViewModel
import com.cytefen.android.ux.SimpleChoiceBottomSheetItem

class PhotoEditorController(
    private val _viewModel: PhotoEditorViewModel,
    private val _viewSettings: PhotoEditorView.PhotoEditorViewSettings,
    private val _onPhotoSaveListener: OnPhotoSaveListener,
    private val _viewFactory: PhotoEditorViewFactory = PhotoEditorViewFactory()
) : ViewControllerLifecycleOwner(),
    PhotoEditorView.Callback,
    ViewControllerWithMenu,
    BrushView.OnMarkupPathListener,
    PhotoEditorView.OnPenColorChangedListener {

    private lateinit var view: PhotoEditorView
    private lateinit var owner: CytefenActivity
    private lateinit var activity: Activity
    /**
     * Set only by setPhotoData; onFinish dereferences it with !!, so setPhotoData must be called
     * before the screen can be dismissed.
     */
    private var photoData: PhotoData? = null
    /**
     * Starts false, so the toggleToPreview call at the end of onStart switches the view into
     * preview mode.
     */
    private var inPreview: Boolean = false

    /**
     * Builds the view; createView passes this controller for all three listener parameters.
     */
    class PhotoEditorViewFactory {
        fun create(
            parent: ViewGroup,
            viewSettings: PhotoEditorView.PhotoEditorViewSettings,
            markupPathListener: BrushView.OnMarkupPathListener,
            penColorChangedListener: PhotoEditorController,
            callback: PhotoEditorView.Callback
        ): PhotoEditorView {
            return PhotoEditorView(
                parent,
                viewSettings,
                markupPathListener,
                penColorChangedListener,
                callback
            )
        }
    }

    // PhotoEditorView.Callback
    override fun onCropModeRequested() {
        // Leaving preview and invalidating the menu makes onPrepareOptionsMenu run again, so done
        // replaces save.
        view.setCropMode()
        inPreview = false
        activity.invalidateOptionsMenu()
    }

    override fun onMarkupModeRequested() {
        view.setMarkupMode()
        inPreview = false
        activity.invalidateOptionsMenu()
    }

    override fun onNewPhoto(photoUri: Uri) {
        _viewModel.setFile(photoUri)
    }

    override fun onPhotoSave(photoUri: Uri) {
        _onPhotoSaveListener.onPhotoSave(photoUri, photoData?.fileName)
    }

    override fun onUndo() {
        _viewModel.undo()
    }

    override fun onRedo() {
        _viewModel.redo()
    }

    /**
     * The pen toolbar stays disabled while a stroke is in progress so the color cannot change
     * mid-stroke.
     */
    override fun onMarkupPathStart() {
        _viewModel.setPenToolbarEnabled(false)
    }

    override fun onMarkupPathEnd(path: Path, paint: Paint) {
        _viewModel.applyMarkup(path, paint)
        _viewModel.setPenToolbarEnabled(true)
    }

    /**
     * Re-enables the toolbar on cancel as well, otherwise an abandoned stroke would leave it
     * disabled.
     */
    override fun onMarkupPathCancel() {
        _viewModel.setPenToolbarEnabled(true)
    }

    override fun onPenColorChanged(penColor: Int) {
        _viewModel.applyPenColor(penColor)
    }

    override fun onDrawingApply(
        inputPath: String,
        outputPath: String,
        originImageRect: RectF,
        onSuccess: (Uri) -> Unit
    ) {
        // Strokes are sent for rendering only when there is markup to undo. In that case
        // getDrawingPaths() is assumed non-null. With nothing drawn, the controller returns
        // straight to preview.
        if (_viewModel.canUndoMarkup()) {
            _onPhotoSaveListener.onDrawingApply(
                inputPath,
                outputPath,
                _viewModel.getDrawingPaths()!!,
                originImageRect,
                onSuccess
            )
        } else {
            toggleToPreview()
        }
    }

    override fun onImageBoundsChanged(originImageRect: RectF) {
        _viewModel.setImageVisibleRect(originImageRect)
    }

    override fun onUndoMarkup() {
        _viewModel.undoMarkup()
    }

    override fun onRedoMarkup() {
        _viewModel.redoMarkup()
    }

    /**
     * The owner must be a PhotoEditorActivity, or the cast throws ClassCastException.
     */
    override fun onUploadImageToGallery(imagePath: String) {
        (owner as PhotoEditorActivity).onSaveImageToGallery(imagePath)
    }

    /**
     * Once a loaded image is ready, the editor goes back to preview mode.
     */
    override fun onLoadComplete() {
        toggleToPreview()
    }

    override fun onInvalidOperation() {
        _onPhotoSaveListener.onInvalidOperation()
    }

    override fun onCreate(owner: CytefenActivity, host: ViewControllerHost) {
        super.onCreate(owner, host)
        this.owner = owner
        // Cached for menu inflation, menu invalidation and the fragment manager used by the
        // discard dialog.
        activity = owner.activity
    }

    override fun createView(parent: ViewGroup): View {
        view = _viewFactory.create(
            parent,
            _viewSettings,
            this,
            this,
            this
        )
        return view.rootView
    }

    override fun onStart() {
        super.onStart()
        // Observers are tied to this controller's lifecycle. The !! on each value means the view
        // model must never post null to these streams.
        _viewModel.getData().observe(this, Observer {
            view.setPhotoUri(it.input, it.output)
        })
        _viewModel.getUndoCropEnabled().observe(this, Observer {
            view.setUndoCropEnabled(it!!)
        })
        _viewModel.getRedoCropEnabled().observe(this, Observer {
            view.setRedoCropEnabled(it!!)
        })
        _viewModel.getMarkupPaths().observe(this, Observer {
            view.applyMarkupPaths(it!!)
        })
        _viewModel.getPenColor().observe(this, Observer {
            view.setPenColor(it!!)
        })
        _viewModel.getPenToolbarEnabled().observe(this, Observer {
            view.setPenColorEnabled(it!!)
        })
        _viewModel.getUndoMarkupEnabled().observe(this, Observer {
            view.setUndoMarkupEnabled(it!!)
        })
        _viewModel.getRedoMarkupEnabled().observe(this, Observer {
            view.setRedoMarkupEnabled(it!!)
        })
        _viewModel.getImageVisibleRect().observe(this, Observer {
            view.setImageVisibleRect(it!!)
        })
        toggleToPreview()
    }

    override fun onBackPressed(): Boolean {
        return handleBackPressed()
    }

    private fun handleBackPressed(): Boolean {
        // Pressing back while editing first returns to preview and consumes the event.
        if (toggleToPreview()) {
            return true
        }
        // With nothing to undo there is nothing to lose, so the screen closes without asking.
        if (!_viewModel.canUndo()) {
            onFinish()
            return true
        }
        // show dialog to let user discard changes
        val discardChangesItem =
            SimpleChoiceBottomSheetItem(R.string.image_edit_discard_changes)
        val dialogModel = ChoiceBottomSheetViewModel(
            null,
            ChoiceBottomSheetDialogFragment.Mode.LIST,
            ChoiceBottomSheetItems().apply { add(discardChangesItem) }
        )
        // The sheet has a single item, so any other selection is treated as an error. Returning
        // true tells the sheet the selection was handled.
        val dialog = ChoiceBottomSheetDialogFragment.newInstance(dialogModel) {
            val item = it.single()
            when (item) {
                discardChangesItem -> onFinish()
                else -> throw IllegalStateException("unexpected selection $it")
            }
            true
        }
        // The dialog owns the rest of the back flow, so the back event counts as consumed whether
        // or not the user discards.
        dialog.show(owner.activity.supportFragmentManager, "bottom_sheet")
        return true
    }

    override fun onActionBarUpdate(): ActionBarState {
        return ActionBarState.Builder()
            .showUpEnabled(true)
            .create()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        TODO("not implemented")
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        activity.menuInflater.inflate(R.menu.activity_photo_editor, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Exactly one of the two items is visible: save in preview, done while editing.
        menu.findItem(R.id.menu_save).isVisible = inPreview
        menu.findItem(R.id.menu_done).isVisible = !inPreview
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up button follows the same path as the back button, including the discard
            // prompt.
            android.R.id.home -> {
                return handleBackPressed()
            }
            R.id.menu_save -> {
                // done in preview button
                if (_viewModel.canUndo()) {
                    // The photo is re-encoded only when there are changes; an unchanged photo is
                    // dismissed as is.
                    view.savePhoto(COMPRESS_FORMAT, JPEG_QUALITY)
                } else {
                    onFinish()
                }
                return true
            }
            R.id.menu_done -> {
                // save changes and convert to preview
                applyChanges()
                return true
            }
        }
        return false
    }

    override fun onFailure(t: Throwable) {
    }

    private fun onFinish() {
        // Hands back the original photo URI, so no edited output is reported.
        _onPhotoSaveListener.onPhotoChangesDismiss(photoData!!.photoUri)
    }

    internal fun applyChanges() {
        // done in edit button
        view.requestNewPhoto(COMPRESS_FORMAT, JPEG_QUALITY)
    }

    /**
     * The file name is given to the view model before the file URI is set.
     */
    fun setPhotoData(photoData: PhotoData) {
        this.photoData = photoData
        _viewModel.setFileName(photoData.fileName)
        _viewModel.setFile(photoData.photoUri)
    }

    /**
     * Returns true only when it actually switched. Example: while editing (inPreview false), it
     * sets preview mode, resets the view and view model, and returns true; a second call returns
     * false. handleBackPressed relies on this to decide whether back was consumed.
     */
    private fun toggleToPreview(): Boolean {
        if (!inPreview) {
            view.setPreviewMode()
            // Both the view and the view model are reset, so edit state starts fresh when preview
            // is entered.
            view.reset()
            _viewModel.reset()
            inPreview = true
            activity.invalidateOptionsMenu()
            return true
        } else {
            return false
        }
    }

    companion object {
        /**
         * Passed together with COMPRESS_FORMAT whenever the photo is encoded, both when saving and
         * when applying edits.
         */
        private const val JPEG_QUALITY = 100
    }
}
