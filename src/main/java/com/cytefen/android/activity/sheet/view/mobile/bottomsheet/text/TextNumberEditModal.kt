/*
 * Drives a bottom-sheet editor for a text or number cell and acts as the controller of the
 * TextNumberEditModalView it inflates in init. Every cell access goes through the grid view
 * model's edit context. Members that read cellEditor, rowViewModel or columnViewModel therefore
 * only work between onShow, which insists an edit context exists, and dismissal. onShow fills the
 * bar with the cell's image or its locale text, then refreshes the buttons and the keyboard mode.
 * Typed text flows back through cellUpdated into the cell editor, and doneButtonPressed either
 * abandons or commits. The bitmap-cache callback registered in init swaps in better-sized frames
 * of the shown image until onDismiss removes it.
 */
package com.cytefen.android.activity.sheet.view.mobile.bottomsheet.text

import android.content.Context
import android.view.View

import com.cytefen.android.R
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.EditingModal
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.ModalOwner
import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel
import com.cytefen.android.activity.sheet.viewmodel.RowViewModel
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell
import com.cytefen.android.framework.model.CellValue
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.framework.util.ScaleType
import com.cytefen.android.model.CellEditor
import com.cytefen.android.util.getEditTextForUserLocale
import com.cytefen.android.widgets.AsyncImageView
import com.cytefen.smsheet.ColumnType

class TextNumberEditModal(
    protected val _gridViewModel: GridViewModel,
    protected val _bitmapCache: BitmapCache,
    modalOwner: ModalOwner,
    private val _externalDataProvider: ExternalDataProvider,
    context: Context
) : EditingModal(context, modalOwner, R.layout.bottom_sheet_menu_dialog_with_message) {
    /**
     * Fixed at true, so the sheet always asks for the soft keyboard.
     */
    private val _isKeyboardRequired = true

    override val isKeyboardRequired: Boolean
        get() = _isKeyboardRequired

    private val _canUpdateHeight = false

    override val canUpdateHeight: Boolean
        get() = _canUpdateHeight

    private val _imageDisplayCache: AsyncImageView.ImageDisplayCache

    /**
     * Size of the last frame the load callback accepted. It starts at 0 and is written only in the
     * callback, so the first matching load is compared against a longest side of 0.
     */
    private var _currentImageWidth: Int = 0
    private var _currentImageHeight: Int = 0
    /**
     * Target size computed by setImage from the image's original size and the display cache
     * limits.
     */
    private var _requestedImageWidth: Int = 0
    private var _requestedImageHeight: Int = 0

    /**
     * Compares longest sides and redraws only when the new frame is strictly closer to the
     * requested size than the current one. Example: requested 800x400 gives 800, current 200x100
     * gives 200, and a 600x300 load gives 600; the current frame is 600 off and the new one 200
     * off, so the new one is used.
     */
    private val _imageCallback = BitmapCache.LoadCallback { imageId, width, height, type ->
        val newSize = Math.max(width, height)
        val oldSize = Math.max(_currentImageWidth, _currentImageHeight)
        val desiredSize = Math.max(_requestedImageWidth, _requestedImageHeight)

        if (Math.abs(desiredSize - oldSize) <= Math.abs(desiredSize - newSize)) {
            // Our current frame already meets our usability criteria - nothing to do
            return@LoadCallback
        }
        val image = CellValue.getImage(cellEditor.cellValue)
        // Loads for other images are ignored; this check reads the cell editor, so it needs a live
        // edit context.
        if (image != null && imageId == image.imageId) {
            // Recorded before setImage so later loads are judged against this frame.
            _currentImageWidth = width
            _currentImageHeight = height
            setImage(imageId, image.altText, image.originalWidth, image.originalHeight)
        }
    }
    override val contentView: View
    private val modalView: TextNumberEditModalView

    init {
        // The view is found by id inside the inflated layout and cast; the cast throws if that id
        // is not a TextNumberEditModalView.
        contentView = View.inflate(context, R.layout.mobile_view_text_number_modal, null)
        modalView = contentView.findViewById<View>(R.id.edit_view) as TextNumberEditModalView
        modalView.setController(this)
        // Image display height is bounded by these min and max dimens; setImage later reads the
        // cache's max width and height when sizing requests.
        val minImageHeight = context.resources
            .getDimensionPixelSize(R.dimen.editbar_min_image_height)
        val maxImageHeight = context.resources
            .getDimensionPixelSize(R.dimen.editbar_max_image_height)
        _imageDisplayCache = AsyncImageView.ImageDisplayCache(
            context,
            minImageHeight,
            maxImageHeight
        )
        modalView.setImageDisplayCache(_imageDisplayCache)
        // Paired with the removal in onDismiss.
        _bitmapCache.addLoadCallback(_imageCallback)
    }

    override fun onConfigChanged() {
        modalView.onConfigChanged()
    }

    /**
     * Text entry is switched off before the owner commits the edits.
     */
    fun commitCellChanges() {
        updateUiComponents(false)
        modalOwner.commitEdits()
    }

    override fun onShow() {
        modalView.showEditBar()
        // Checked after the edit bar is shown; every later step reads the cell editor from this
        // context.
        if (_gridViewModel.getEditContext() == null) {
            throw IllegalStateException("grid should be in edit mode")
        }
        // Content goes in first, then the button state with text enabled, then the keyboard mode
        // chosen by the edit value.
        setContent()
        updateUiComponents(true)
        setTextOrNumericMode()
    }

    /**
     * An image value takes priority over text; otherwise the editor's text is formatted for the
     * user's locale. Either way the bar scrolls to its end.
     */
    fun setContent() {
        val image = CellValue.getImage(cellEditor.cellValue)
        if (image != null) {
            val imageId = image.imageId
            setImage(imageId, image.altText, image.originalWidth, image.originalHeight)
        } else {
            modalView.setEditBarContent(cellEditor.getEditTextForUserLocale())
        }
        modalView.scrollToBottom()
    }

    fun setTextOrNumericMode() {
        val keyboardType = cellEditor.editValue.keyboardType
        modalView.resetMode(keyboardType)
    }

    override fun onDismiss(dismissSilently: Boolean) {
        super.onDismiss(dismissSilently)
        modalView.hideEditBar()
        // The image callback added in init reads the edit context, which is gone once this closes.
        _bitmapCache.removeLoadCallback(_imageCallback)
    }

    /**
     * Each text change is parsed straight into the cell editor; nothing is committed until
     * doneButtonPressed.
     */
    fun cellUpdated(text: CharSequence) {
        cellEditor.parseInput(text.toString())
    }

    /**
     * Replaces the cell's input through the editor, then setContent redraws from whatever value
     * results.
     */
    fun deleteImageTapped() {
        cellEditor.parseInput("")
        setContent()
    }

    /**
     * The four launch actions only delegate to the ExternalDataProvider given in the constructor.
     */
    fun scanBarcode() {
        _externalDataProvider.launchBarcode()
    }

    fun selectLocation() {
        _externalDataProvider.launchLocation()
    }

    fun takePhoto() {
        _externalDataProvider.launchCamera()
    }

    fun selectImage() {
        _externalDataProvider.launchImagePicker()
    }

    fun doneButtonPressed() {
        // An unchanged value is dropped: the sheet closes silently before the owner abandons. Any
        // change goes through commitCellChanges instead.
        val shouldAbandonCellEdits = cellEditor.hasTheSameValueAsOriginal
        if (shouldAbandonCellEdits) {
            dismissSilently()
            modalOwner.abandonEdits()
        } else {
            commitCellChanges()
        }
    }

    /**
     * Always reports the back press as not consumed.
     */
    fun onBackPressedEventIntercepted(): Boolean {
        return false
    }

    /**
     * Barcode input is offered only for TEXT_NUMBER columns; location input also needs the column
     * to allow hyperlinks.
     */
    val isBarcodeButtonVisible: Boolean
        get() = columnViewModel.cellType == ColumnType.CellType.TEXT_NUMBER

    val isLocationButtonVisible: Boolean
        get() = columnViewModel.cellType == ColumnType.CellType.TEXT_NUMBER
                && columnViewModel.canAddHyperlink()

    /**
     * Re-enables text input and refreshes every button after the keyboard mode switches.
     */
    fun handleKeyboardModeChanged() {
        updateUiComponents(true)
    }

    /**
     * Fits the original size into the display cache's max width and height while keeping the
     * aspect ratio. With a max of 800x600, 2000x1000 becomes 800x400 and 1000x2000 becomes
     * 300x600. A 1000x1000 square skips the landscape branch and, being taller than 600, becomes
     * 600x600. Sizes within both limits are requested unchanged.
     */
    fun setImage(imageId: String, altText: String?, originalWidth: Int, originalHeight: Int) {
        var desiredWidth = originalWidth
        var desiredHeight = originalHeight
        if (originalWidth > originalHeight) {
            // Landscape
            desiredWidth = Math.min(originalWidth, _imageDisplayCache.imageMaxWidth)
            desiredHeight = (originalHeight * (desiredWidth.toDouble() / originalWidth)).toInt()
        }
        if (originalHeight > originalWidth || desiredHeight > _imageDisplayCache.imageMaxHeight) {
            // Portrait, or a landscape image whose scaled height is still too large
            desiredHeight = Math.min(originalHeight, _imageDisplayCache.imageMaxHeight)
            desiredWidth = (originalWidth * (desiredHeight.toDouble() / originalHeight)).toInt()
        }
        // Stored so the load callback can judge later frames against this target.
        _requestedImageWidth = desiredWidth
        _requestedImageHeight = desiredHeight

        // The single request is bracketed as a request set. requestResult is read right after the
        // set ends, and its bitmap and error go to the view with the alt text and original size.
        _bitmapCache.startRequestSet()
        val requestResult = BitmapCache.RequestResult()
        _bitmapCache.request(
            imageId,
            desiredWidth,
            desiredHeight,
            originalWidth,
            originalHeight,
            true,
            ScaleType.Simple,
            requestResult
        )
        _bitmapCache.endRequestSet()

        val imageBitmap = requestResult.bitmap
        val imageError = requestResult.error
        modalView.setImage(imageBitmap, imageError, altText, originalWidth, originalHeight)
    }

    /**
     * Rebuilds every control from the current column and cell: title, max length, button
     * visibility from the column, and image buttons from the editor. Barcode, location and
     * mode-switch buttons are always enabled; only text entry varies.
     */
    fun updateUiComponents(isTextEnabled: Boolean) {
        modalView.setTitle(columnTitle)
        modalView.setEditTextMaxLength(maxTextLength())
        modalView.setTextEnabled(isTextEnabled)
        modalView.setBarcodeEnabled(true)
        modalView.setBarcodeButtonVisibility(isBarcodeButtonVisible)
        modalView.setLocationEnabled(true)
        modalView.setLocationButtonVisibility(isLocationButtonVisible)
        modalView.setImageInputButtonsEnabled(canInputImage())
        modalView.setInputModeSwitchButtonsEnabled(true)
    }

    /**
     * Sheet-engine indices are converted to view-model indices before lookup; the !! throws if the
     * grid has no current data.
     */
    val rowViewModel: RowViewModel
        get() = _gridViewModel.getCurrentData()!!.getRow(
            cellEditor.getSheetEngineRowIndex().asViewModelRowIndex().asInt()
        )

    private val columnViewModel: ColumnViewModel
        get() = _gridViewModel.getCurrentData()!!.getSourceColumn(
            cellEditor.getSheetEngineRowIndex().asViewModelRowIndex().asInt(),
            cellEditor.getSheetEngineColumnIndex().asViewModelColumnIndex().asInt())

    fun canInputImage(): Boolean {
        return cellEditor.canInputImage()
    }

    val columnTitle: String
        get() = columnViewModel.title

    fun maxTextLength(): Int {
        // The cell at this row and column is cast to MainGridCell; any other cell type throws
        // here.
        return (rowViewModel.getCell(columnViewModel.viewModelIndex) as MainGridCell).maxCharacterLength
    }

    /**
     * Read fresh on each access; throws once editing has ended or when there is no cell editor.
     */
    private val cellEditor: CellEditor
        get() = _gridViewModel.getEditContext()!!.getCellEditor()!!

    interface ExternalDataProvider {
        fun launchCamera()
        fun launchImagePicker()
        fun launchLocation()
        fun launchBarcode()
    }
}
