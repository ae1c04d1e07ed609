/*
 * Builds the photo editing controls around a uCrop crop image view, a crop overlay and a brush
 * markup overlay. It turns button presses into Callback calls, most with a metrics report, but
 * changes no mode itself. The host switches modes through setPreviewMode, setCropMode and
 * setMarkupMode, and it keeps undo/redo state, fed back through the set...Enabled methods. Image
 * load, rotation and scale changes report the visible image rect so the host can pass it to
 * setImageVisibleRect for brush clipping. Saving either hands off to the host to draw the markup,
 * when the markup overlay is visible, or crops and saves through uCrop.
 */
package com.cytefen.android.photo

import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.Label
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.photo.databinding.PhotoEditControllerBinding
import com.yalantis.ucrop.callback.BitmapCropCallback
import com.yalantis.ucrop.view.TransformImageView
import com.yalantis.ucrop.view.ensureStyleProcessed
import com.yalantis.ucrop.view.getImageVisibleRect
import com.yalantis.ucrop.view.rotateAndAlignWithCoordinatesAxis
import com.yalantis.ucrop.view.setImageUriAndResetState

/**
 * The host supplies all listeners and the callback; the callback is public so the host can reach
 * it through this object.
 */
class PhotoEditorView(
        parent: ViewGroup,
        viewSettings: PhotoEditorViewSettings,
        onMarkupPathListener: BrushView.OnMarkupPathListener,
        onPenColorChangedListener: OnPenColorChangedListener,
        val callback: Callback) {

    /**
     * Inflated with attachToParent false, so the caller must add rootView to a parent itself.
     */
    private val binding = PhotoEditControllerBinding.inflate(LayoutInflater.from(parent.context), parent, false)

    init {
        val context = parent.context

        // init crop mode actions
        binding.cropMode.apply {
            setImageResource(viewSettings.cropIconRes)
            backgroundTintList = ContextCompat.getColorStateList(context, viewSettings.fabBackgroundColor)
            rippleColor = ContextCompat.getColor(context, viewSettings.fabRippleColor)
            // Only asks the host; the view stays as it is until the host calls setCropMode.
            setOnClickListener {
                MetricsEvents.makeUIAction(Action.EDIT_CROP_TOOL).report()
                callback.onCropModeRequested()
            }
        }
        // Enablement of these two buttons is driven only by setUndoCropEnabled and
        // setRedoCropEnabled.
        binding.previewToolbar.undoCrop.apply {
            setImageResource(viewSettings.undoIconRes)
            setOnClickListener {
                MetricsEvents.makeUIAction(Action.EDIT_UNDO_TOOL).report()
                callback.onUndo()
            }
        }
        binding.previewToolbar.redoCrop.apply {
            setImageResource(viewSettings.redoIconRes)
            setOnClickListener {
                MetricsEvents.makeUIAction(Action.EDIT_REDO_TOOL).report()
                callback.onRedo()
            }
        }
        binding.previewToolbar.saveImage.apply {
            setImageResource(viewSettings.saveImageIconRes)
            setOnClickListener {
                MetricsEvents.makeUIAction(Action.EDIT_DOWNLOAD_TOOL).report()
                // Passes the crop view's current input path as it stands; no crop or save runs
                // first.
                callback.onUploadImageToGallery(binding.cropImageView.imageInputPath)
            }
        }
        binding.cropToolbar.rotateImage.apply {
            setImageResource(viewSettings.rotateIconRes)
            setOnClickListener {
                MetricsEvents.makeUIAction(Action.EDIT_ROTATE_TOOL).report()
                // Each press turns the image a quarter turn and passes the crop overlay so the
                // crop area follows the new orientation.
                binding.cropImageView.rotateAndAlignWithCoordinatesAxis(90, binding.croppingOverlay)
            }
        }

        // init markup mode actions
        binding.markupMode.apply {
            setImageResource(viewSettings.penToolIconRes)
            backgroundTintList = ContextCompat.getColorStateList(context, viewSettings.fabBackgroundColor)
            rippleColor = ContextCompat.getColor(context, viewSettings.fabRippleColor)
            setOnClickListener {
                callback.onMarkupModeRequested()
            }
        }
        binding.markupToolbar.undoMarkup.apply {
            setImageResource(viewSettings.undoIconRes)
            setOnClickListener {
                MetricsEvents.makeUIAction(Action.EDIT_UNDO_TOOL).report()
                callback.onUndoMarkup()
            }
        }
        binding.markupToolbar.redoMarkup.apply {
            setImageResource(viewSettings.redoIconRes)
            setOnClickListener {
                MetricsEvents.makeUIAction(Action.EDIT_REDO_TOOL).report()
                callback.onRedoMarkup()
            }
        }

        // init markup pen tools
        binding.markupToolbar.penColorBar.apply {
            // Checked before setPenTool attaches the change listeners, so checking fires nothing;
            // the explicit onPenColorChanged call below sends the first color instead.
            check(R.id.penColor0)
            // enforce initial pen color
            onPenColorChangedListener.onPenColorChanged(ContextCompat.getColor(context, viewSettings.penColorInt0))
        }
        // Four buttons, each paired with its color resource and metrics label, in the same order
        // as the settings fields.
        setPenTool(context, onPenColorChangedListener, R.id.penColor0, viewSettings.penColorInt0, viewSettings.labelColor0)
        setPenTool(context, onPenColorChangedListener, R.id.penColor1, viewSettings.penColorInt1, viewSettings.labelColor1)
        setPenTool(context, onPenColorChangedListener, R.id.penColor2, viewSettings.penColorInt2, viewSettings.labelColor2)
        setPenTool(context, onPenColorChangedListener, R.id.penColor3, viewSettings.penColorInt3, viewSettings.labelColor3)
        // disable default aspect ratio for image cropping
        binding.cropImageView.targetAspectRatio = 0f
        // consume all touches on preview image
        binding.previewOverlay.setOnTouchListener { _, _ -> true }
        binding.markupOverlay.apply {
            // BrushView calls this listener on every touch down, up and cancel, and it is lateinit
            // there, so it must be set before the overlay gets any touch.
            listener = onMarkupPathListener
        }
        // this listener will be called on crop area position/size update
        binding.cropImageView.setCropBoundsChangeListener {
            // Re-aligns with a zero turn so the crop overlay is recomputed whenever the crop
            // bounds move.
            binding.cropImageView.rotateAndAlignWithCoordinatesAxis(0, binding.croppingOverlay)
        }
        // this listener is called when crop area position/size is changed
        binding.croppingOverlay.setOverlayViewChangeListener { cropRectF ->
            binding.cropImageView.setCropRect(cropRectF)
        }
        // Load, rotate and scale all report the image's visible rect, so the host can keep the
        // brush clipping area on the picture.
        binding.cropImageView.setTransformImageListener(object :
                TransformImageView.TransformImageListener {
            override fun onLoadComplete() {
                // Bounds are reported before onLoadComplete, so the host already has the rect when
                // it handles completion.
                callback.onImageBoundsChanged(binding.cropImageView.getImageVisibleRect())
                callback.onLoadComplete()
            }

            // Failures are forwarded to onFailure, so after a failed load the callback never
            // receives onLoadComplete.
            override fun onLoadFailure(e: Exception) {
                callback.onFailure(e)
            }

            override fun onRotate(currentAngle: Float) {
                callback.onImageBoundsChanged(binding.cropImageView.getImageVisibleRect())
            }

            override fun onScale(currentScale: Float) {
                callback.onImageBoundsChanged(binding.cropImageView.getImageVisibleRect())
            }
        })
        // adjust crop tool view
        binding.croppingOverlay.apply {
            // freestyle crop mode enabled
            setFreestyleCropEnabled(true)
            setShowCropFrame(true)
            setCropFrameColor(ContextCompat.getColor(context, viewSettings.cropFrameColor))
            setCropFrameStrokeWidth(context.resources.getDimensionPixelOffset(viewSettings.cropFrameStokeWidth))
            ensureStyleProcessed()
            setShowCropGrid(true)
            setCropGridRowCount(2)
            setCropGridColumnCount(2)
            setCropGridColor(ContextCompat.getColor(context, viewSettings.cropGridColor))
            setCropGridStrokeWidth(context.resources.getDimensionPixelOffset(viewSettings.cropGridStokeWidth))
        }
    }

    /**
     * The host adds this root to the view hierarchy; binding.root is not attached by this class.
     */
    val rootView: ConstraintLayout
        get() = binding.root

    /**
     * requestNewPhoto and savePhoto share the save path and differ only in which callback gets the
     * resulting Uri.
     */
    fun requestNewPhoto(
            compressFormat: Bitmap.CompressFormat,
            compressQuality: Int,
    ) = doSavePhoto(compressFormat, compressQuality, callback::onNewPhoto)

    fun savePhoto(
            compressFormat: Bitmap.CompressFormat,
            compressQuality: Int,
    ) = doSavePhoto(compressFormat, compressQuality, callback::onPhotoSave)

    private fun doSavePhoto(
            compressFormat: Bitmap.CompressFormat,
            compressQuality: Int,
            onSuccess: (photoUri: Uri) -> Unit,
    ) {
        // When the image does not fully cover the crop bounds, nothing is saved and the host gets
        // onInvalidOperation instead.
        if (binding.cropImageView.isImageWrapCropBounds) {
            // A visible markup overlay means markup mode. The host then draws the paths it holds
            // onto the input image, writes the output path and calls onSuccess itself.
            if (binding.markupOverlay.visibility == View.VISIBLE) {
                callback.onDrawingApply(
                        binding.cropImageView.imageInputPath,
                        binding.cropImageView.imageOutputPath,
                        binding.cropImageView.getImageVisibleRect(),
                        onSuccess
                )
            } else {
                // Crops with the given format and quality. The result Uri goes to onSuccess, and a
                // failure goes to callback.onFailure, so exactly one of the two is called.
                binding.cropImageView.cropAndSaveImage(
                        compressFormat,
                        compressQuality,
                        object : BitmapCropCallback {
                            override fun onBitmapCropped(
                                    resultUri: Uri,
                                    imageWidth: Int,
                                    imageHeight: Int,
                            ) {
                                onSuccess(resultUri)
                            }

                            override fun onCropFailure(t: Throwable) {
                                callback.onFailure(t)
                            }
                        }
                )
            }
        } else {
            callback.onInvalidOperation()
        }
    }

    fun setUndoCropEnabled(enabled: Boolean) {
        binding.previewToolbar.undoCrop.isEnabled = enabled
    }

    fun setRedoCropEnabled(enabled: Boolean) {
        binding.previewToolbar.redoCrop.isEnabled = enabled
    }

    /**
     * Loading resets the view's state. The transform listener then reports either onLoadComplete,
     * after a bounds update, or onFailure.
     */
    fun setPhotoUri(input: Uri, output: Uri) {
        binding.cropImageView.setImageUriAndResetState(input, output)
    }

    /**
     * The overlay erases its bitmap before drawing, so the whole list of paths must be passed each
     * time, not just new ones; an empty list clears the markup.
     */
    fun applyMarkupPaths(paths: Collection<PathData>) {
        binding.markupOverlay.applyPath(paths)
    }

    /**
     * Finished strokes are handed out with their own Paint copies, so a new color affects only the
     * stroke in progress and later ones.
     */
    fun setPenColor(@ColorInt color: Int) {
        binding.markupOverlay.setPenColor(color)
    }

    /**
     * Disabling also turns off markup undo and redo, but enabling does not turn them back on; the
     * host must call setUndoMarkupEnabled and setRedoMarkupEnabled afterwards.
     */
    fun setPenColorEnabled(enabled: Boolean) {
        val penColorBar = binding.markupToolbar.penColorBar
        for (i: Int in 0 until penColorBar.childCount) {
            penColorBar.getChildAt(i).isEnabled = enabled
        }
        if (!enabled) {
            binding.markupToolbar.undoMarkup.isEnabled = false
            binding.markupToolbar.redoMarkup.isEnabled = false
        }
    }

    fun setUndoMarkupEnabled(enabled: Boolean) {
        binding.markupToolbar.undoMarkup.isEnabled = enabled
    }

    fun setRedoMarkupEnabled(enabled: Boolean) {
        binding.markupToolbar.redoMarkup.isEnabled = enabled
    }

    /**
     * Rotating by the negative current angle returns to zero; for example, at 270 degrees it
     * rotates by -270.
     */
    fun reset() {
        binding.cropImageView.postRotate(-binding.cropImageView.currentAngle)
        // update the crop area
        binding.cropImageView.rotateAndAlignWithCoordinatesAxis(0, binding.croppingOverlay)
        // The radio group ignores a check of the button already checked, so the pen color listener
        // fires here only if another color was selected.
        binding.markupToolbar.penColorBar.check(R.id.penColor0)
    }

    /**
     * Each mode method names only the views to show; setViewsVisibility defaults every other view
     * to GONE. In crop mode, for example, the preview overlay and both mode buttons are hidden.
     */
    fun setPreviewMode() {
        setViewsVisibility(
                imageViewVisibility = View.VISIBLE,
                previewOverlayVisibility = View.VISIBLE,
                previewToolbarVisibility = View.VISIBLE,
                croppingModeVisibility = View.VISIBLE,
                markupModeVisibility = View.VISIBLE
        )
    }

    fun setCropMode() {
        setViewsVisibility(
                imageViewVisibility = View.VISIBLE,
                croppingOverlayVisibility = View.VISIBLE,
                cropToolbarVisibility = View.VISIBLE,
        )
    }

    fun setMarkupMode() {
        setViewsVisibility(
                imageViewVisibility = View.VISIBLE,
                markupOverlayVisibility = View.VISIBLE,
                markupToolbarVisibility = View.VISIBLE,
        )
    }

    /**
     * Pass visible image area bounds to brush overlay, so the latter
     * can resize its size to picture size
     */
    fun setImageVisibleRect(imageVisibleRect: RectF) {
        // Takes effect on the overlay's next draw or applyPath, where it clips both the stored
        // bitmap and the live stroke.
        binding.markupOverlay.drawableAreaBounds = imageVisibleRect
    }

    /**
     * Use this method to toggle the view components' visibility during edit mode state transition
     */
    @Suppress("LongParameterList") // several UI widgets
    fun setViewsVisibility(
            imageViewVisibility: Int = View.GONE,
            previewOverlayVisibility: Int = View.GONE,
            croppingOverlayVisibility: Int = View.GONE,
            markupOverlayVisibility: Int = View.GONE,
            previewToolbarVisibility: Int = View.GONE,
            cropToolbarVisibility: Int = View.GONE,
            markupToolbarVisibility: Int = View.GONE,
            croppingModeVisibility: Int = View.GONE,
            markupModeVisibility: Int = View.GONE) {
        binding.cropImageView.visibility = imageViewVisibility
        binding.previewOverlay.visibility = previewOverlayVisibility
        binding.croppingOverlay.visibility = croppingOverlayVisibility
        binding.markupOverlay.visibility = markupOverlayVisibility
        binding.previewToolbar.root.visibility = previewToolbarVisibility
        binding.cropToolbar.root.visibility = cropToolbarVisibility
        binding.markupToolbar.root.visibility = markupToolbarVisibility
        // The mode buttons use show() and hide() instead of visibility, so any value other than
        // VISIBLE, including INVISIBLE, hides them.
        if (croppingModeVisibility == View.VISIBLE) {
            binding.cropMode.show()
        } else {
            binding.cropMode.hide()
        }
        if (markupModeVisibility == View.VISIBLE) {
            binding.markupMode.show()
        } else {
            binding.markupMode.hide()
        }
    }

    /**
     * The button drawable must be a DrawableContainer. Each state child is recolored either
     * directly, when it is a GradientDrawable, or through its layer with id penColor, when it is a
     * LayerDrawable; other drawables are left unchanged.
     */
    private fun RadioButton.setLayerColor(@ColorInt layerColor: Int) {
        val buttonDrawable = this.buttonDrawable as DrawableContainer
        val stateDrawable = buttonDrawable.constantState as DrawableContainer.DrawableContainerState
        val childrenCount = stateDrawable.childCount
        for (i: Int in 0 until childrenCount) {
            val childDrawable = stateDrawable.getChild(i)
            val layerDrawable = if (childDrawable is LayerDrawable) {
                childDrawable.findDrawableByLayerId(R.id.penColor)
            } else {
                childDrawable
            }
            if (layerDrawable is GradientDrawable) {
                layerDrawable.setColor(layerColor)
            }
        }
    }

    /**
     * The color resource is resolved once here, and the same int both tints the button and goes to
     * the listener.
     */
    private fun setPenTool(
            context: Context,
            onPenColorChangedListener: OnPenColorChangedListener,
            penColorViewId: Int,
            @ColorRes colorRes: Int,
            metricsLabel: Label,
    ) {
        val button = binding.markupToolbar.penColorBar.findViewById<RadioButton>(penColorViewId)
        val colorInt = ContextCompat.getColor(context, colorRes)
        button.setLayerColor(colorInt)
        button.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                MetricsEvents.makeUIAction(Action.EDIT_PEN_TOOL, metricsLabel).report()
                onPenColorChangedListener.onPenColorChanged(colorInt)
            }
        }
    }

    /**
     * onDrawingApply receives no paths; the host supplies the markup it has collected from the
     * markup listener.
     */
    interface Callback {
        fun onCropModeRequested()

        fun onUndo()

        fun onRedo()

        fun onUploadImageToGallery(imagePath: String)

        fun onMarkupModeRequested()

        fun onUndoMarkup()

        fun onRedoMarkup()

        fun onInvalidOperation()

        fun onFailure(t: Throwable)

        fun onDrawingApply(
                inputPath: String,
                outputPath: String,
                originImageRect: RectF,
                onSuccess: (result: Uri) -> Unit,
        )

        fun onNewPhoto(photoUri: Uri)

        fun onPhotoSave(photoUri: Uri)

        fun onLoadComplete()

        fun onImageBoundsChanged(originImageRect: RectF)
    }

    /**
     * A fun interface, so callers can pass a lambda.
     */
    fun interface OnPenColorChangedListener {
        fun onPenColorChanged(@ColorInt colorInt: Int)
    }

    /**
     * Resource ids resolved in init. Each of the four pen colors is paired with the metrics label
     * reported when it is picked.
     */
    data class PhotoEditorViewSettings(
            @ColorRes val cropFrameColor: Int,
            @DimenRes val cropFrameStokeWidth: Int,
            @ColorRes val cropGridColor: Int,
            @DimenRes val cropGridStokeWidth: Int,
            @ColorRes val fabBackgroundColor: Int,
            @ColorRes val fabRippleColor: Int,
            @DrawableRes val cropIconRes: Int,
            @DrawableRes val penToolIconRes: Int,
            @DrawableRes val undoIconRes: Int,
            @DrawableRes val redoIconRes: Int,
            @DrawableRes val rotateIconRes: Int,
            @DrawableRes val saveImageIconRes: Int,
            @ColorRes val penColorInt0: Int,
            val labelColor0: Label,
            @ColorRes val penColorInt1: Int,
            val labelColor1: Label,
            @ColorRes val penColorInt2: Int,
            val labelColor2: Label,
            @ColorRes val penColorInt3: Int,
            val labelColor3: Label,
    )
}

// Rounds the input angle to the closest axis angle (0, 90, 180, 270).
internal fun Int.roundAngleToClosestAxis() = ((this % 360 + 405)
        .div(90))
        .times(90)
        .rem(360)
