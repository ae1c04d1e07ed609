/*
 * Shows one text or number field in the mobile view, built from two inflated layouts inside a
 * constraint layout. setData binds FieldData to the embedded CellView and colours the title. It
 * switches the cell between image and text layout, sets the lock and column-type icons, and picks
 * the enabled or disabled background. Image load callbacks are passed to the same CellView by its
 * id.
 */
package com.cytefen.android.activity.sheet.view.mobile

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat

import com.cytefen.android.R
import com.cytefen.android.ux.celldraw.CellStyleManager
import com.cytefen.android.model.CellValue
import com.cytefen.android.framework.util.ScaleType
import com.cytefen.android.cellview.CellView
import com.cytefen.android.cellview.CellViewAccessibilityDelegate

class MobileFieldView(context: Context) : BaseMobileFieldView(context) {
    /** The space around a field's value: SMALL in the narrow vertical mode. */
    enum class Padding { SMALL, NORMAL }

    override val titleText: TextView
    override val lockedImage: ImageView
    override val formulaImage: ImageView
    override val baselineImage: ImageView

    var fieldPadding: Padding = Padding.NORMAL
        set(value) {
            field = value
            // SMALL halves the vertical margin dimension with integer division, so 16px gives 8px
            // and 15px gives 7px top and bottom. Left and right padding are kept.
            val padding = resources.getDimensionPixelSize(R.dimen.mobile_view_field_margin_vertical) / if (value == Padding.SMALL) 2 else 1
            setPadding(paddingLeft, padding, paddingRight, padding)
        }
    /**
     * Same dimension as the padding, but getDimensionPixelOffset truncates instead of rounding, so
     * it can be a pixel off that value. It is the cell view margin in text mode.
     */
    private val _defaultMargin: Int = resources.getDimensionPixelOffset(R.dimen.mobile_view_field_margin_vertical)
    override fun setData(data: BaseMobileViewModel.FieldData) {
        val cellView = findViewById<CellView>(R.id.mobile_text_field)
        // displayData and cellStyle must be set before setData is called; if either is null, the
        // !! throws NullPointerException.
        cellView.setData(data.value, createCellStyle(data), data.hyperlink, data.textLinks, displayData!!, false)
        cellView.accessibilityDelegate = CellViewAccessibilityDelegate()
        setTitleTextColorByCellValue(data)
        setContentMarginByCellValue(data.value)
        setLockedIconVisibilityByCellValue(data)
        setColumnTypeIconVisibility(data.shouldShowFormulaIcon, data.isBaseline)
        setFieldBackground(data)
    }

    private fun setFieldBackground(data: BaseMobileViewModel.FieldData) {
        setBackgroundResource(if (data.isEditable) R.drawable.mobile_view_field_background_enabled else R.drawable.mobile_view_field_background_disabled)
    }

    private fun createCellStyle(data: BaseMobileViewModel.FieldData): CellStyleManager.Style {
        // Non-editable fields copy the shared style and override only the text colour with gray.
        return if (data.isEditable) cellStyle!! else CellStyleManager.Style.Builder(cellStyle!!).setTextColor(ContextCompat.getColor(context, R.color.sm_gray)).build()
    }

    private fun setTitleTextColorByCellValue(data: BaseMobileViewModel.FieldData) {
        // An image value makes the title white; editability is checked only for non-image values.
        titleText.setTextColor(ContextCompat.getColor(context, if (CellValue.getImage(data.value) != null) R.color.white_fore else if (data.isEditable) R.color.black_fore else R.color.sm_gray))
    }

    private fun setContentMarginByCellValue(value: Any?) {
        // Image mode: zero margin, bottom tied to the parent's bottom, fixed image height, overlay
        // shown. Text mode: default margin, bottom tied to the guideline's top, wrap-content
        // height, overlay hidden.
        if (CellValue.getImage(value) != null) {
            val imageSize = resources.getDimensionPixelSize(R.dimen.mobile_view_default_image_height)
            initCellViewParams(0, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, imageSize, true)
        } else {
            initCellViewParams(_defaultMargin, R.id.mobile_view_field_guideline, ConstraintSet.TOP, ConstraintLayout.LayoutParams.WRAP_CONTENT, false)
        }
    }

    private fun initCellViewParams(cellViewMargin: Int, cellViewBottomAnchor: Int, cellViewBottomAnchorSide: Int, cellViewHeight: Int, showOverlay: Boolean) {
        val mConstraintSet = ConstraintSet()
        // Cloning the current constraints keeps every other child's layout, so only the cell view
        // and overlay change when applyTo writes the set back.
        mConstraintSet.clone(this)
        mConstraintSet.constrainHeight(R.id.mobile_text_field, cellViewHeight)
        mConstraintSet.connect(R.id.mobile_text_field, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, cellViewMargin)
        mConstraintSet.connect(R.id.mobile_text_field, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, cellViewMargin)
        mConstraintSet.connect(R.id.mobile_text_field, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, cellViewMargin)
        // Only this bottom anchor differs between modes; all four sides share one margin.
        mConstraintSet.connect(R.id.mobile_text_field, ConstraintSet.BOTTOM, cellViewBottomAnchor, cellViewBottomAnchorSide, cellViewMargin)
        // overlay view shown on top of image content
        mConstraintSet.setVisibility(R.id.mobile_field_overlay, if (showOverlay) View.VISIBLE else View.GONE)
        mConstraintSet.applyTo(this)
    }

    /**
     * Width, height and scaleType are ignored; only the image id reaches the CellView.
     */
    override fun onLoaded(imageId: String, width: Int, height: Int, scaleType: ScaleType) {
        findViewById<CellView>(R.id.mobile_text_field).onImageLoaded(imageId)
    }

    //Inflate an associated view
    init {
        // Both layouts attach directly to this view, so later findViewById calls search their
        // combined children.
        LayoutInflater.from(context).inflate(R.layout.mobile_view_field_base, this, true)
        LayoutInflater.from(context).inflate(R.layout.mobile_view_field_textnumber, this, true)
        titleText = findViewById(R.id.title_text)
        lockedImage = findViewById(R.id.locked_image)
        formulaImage = findViewById(R.id.formula_image)
        baselineImage = findViewById(R.id.baseline_image)
        // Clipping to the background outline trims children, image content included, to the
        // background's shape.
        outlineProvider = ViewOutlineProvider.BACKGROUND
        clipToOutline = true
    }
}
