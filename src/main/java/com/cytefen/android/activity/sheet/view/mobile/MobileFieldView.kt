package com.cytefen.android.activity.sheet.view.mobile

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewOutlineProvider

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat

import com.cytefen.android.R
import com.cytefen.android.celldisplay.CellFormatter
import com.cytefen.android.celldisplay.CellStyleManager
import com.cytefen.android.model.CellValue
import com.cytefen.android.framework.util.ScaleType
import com.cytefen.android.widgets.celldisplay.CellView
import com.cytefen.android.widgets.celldisplay.CellViewAccessibilityDelegate

/**
 * Field view built from mobile_view_field_textnumber. It shows text or number values, or a cell
 * image with an overlay.
 */
class MobileFieldView(context: Context) : BaseMobileFieldView(context) {
    private val _defaultMargin: Int = resources.getDimensionPixelOffset(R.dimen.mobile_view_field_margin_vertical)
    /**
     * displayData and cellStyle must be set before this call, or the !! operators throw. Links are
     * computed only for CharSequence values; other values pass null links.
     */
    override fun setData(data: MobileViewModel.FieldData) {
        val cell = data.value as? CharSequence
        val textLinks = cell?.let { CellFormatter.linkify(it) }
        findViewById<CellView>(R.id.mobile_text_field).setData(data.value, createCellStyle(data), data.hyperlink, textLinks, displayData!!,false)
        findViewById<CellView>(R.id.mobile_text_field).accessibilityDelegate = CellViewAccessibilityDelegate()
        setTitleTextGravityByCellType(data.isHalfWidth)
        setTitleTextColorByCellValue(data)
        setContentMarginByCellValue(data.value)
        setLockedIconVisibility(data.isLocked)
        setFormulaIconVisibility(data.isFormula)
        setFieldBackground(data)
    }

    private fun setFieldBackground(data: MobileViewModel.FieldData) {
        setBackgroundResource(if (data.isEditable) R.drawable.mobile_view_field_background_enabled else R.drawable.mobile_view_field_background_disabled)
    }

    private fun createCellStyle(data: MobileViewModel.FieldData): CellStyleManager.Style {
        // Non-editable fields get a new style built from the base style with gray text.
        return if (data.isEditable) cellStyle!! else CellStyleManager.Style.Builder(cellStyle!!).setTextColor(ContextCompat.getColor(context, R.color.sm_gray)).build()
    }

    private fun setTitleTextGravityByCellType(centeredText: Boolean) {
        setTitleTextGravity(if (centeredText) Gravity.CENTER_HORIZONTAL else Gravity.NO_GRAVITY)
    }

    private fun setTitleTextColorByCellValue(data: MobileViewModel.FieldData) {
        // An image takes priority and gets a white title over the image. Otherwise the title is
        // black when editable and gray when not.
        setTitleTextColor(ContextCompat.getColor(context, if (CellValue.getImage(data.value) != null) R.color.white_fore else if (data.isEditable) R.color.black_fore else R.color.sm_gray))
    }

    private fun setContentMarginByCellValue(value: Any?) {
        // Images fill the field edge to edge at a fixed height with the overlay visible. Text gets
        // margins, wraps its content and hides the overlay.
        if (CellValue.getImage(value) != null) {
            val imageSize = resources.getDimensionPixelSize(R.dimen.mobile_view_default_image_height)
            initCellViewParams(0, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, imageSize, true)
        } else {
            initCellViewParams(_defaultMargin, R.id.mobile_view_field_guideline, ConstraintSet.TOP, ConstraintLayout.LayoutParams.WRAP_CONTENT, false)
        }
    }

    private fun initCellViewParams(cellViewMargin: Int, cellViewBottomAnchor: Int, cellViewBottomAnchorSide: Int, cellViewHeight: Int, showOverlay: Boolean) {
        val mConstraintSet = ConstraintSet()
        // Cloning keeps all existing constraints, so only the text field's constraints and the
        // overlay's visibility change.
        mConstraintSet.clone(this)
        mConstraintSet.constrainHeight(R.id.mobile_text_field, cellViewHeight)
        mConstraintSet.connect(R.id.mobile_text_field, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, cellViewMargin)
        mConstraintSet.connect(R.id.mobile_text_field, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, cellViewMargin)
        mConstraintSet.connect(R.id.mobile_text_field, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, cellViewMargin)
        mConstraintSet.connect(R.id.mobile_text_field, ConstraintSet.BOTTOM, cellViewBottomAnchor, cellViewBottomAnchorSide, cellViewMargin)
        // overlay view shown on top of image content
        mConstraintSet.setVisibility(2131362665, if (showOverlay) View.VISIBLE else View.GONE)
        mConstraintSet.applyTo(this)
    }

    override fun onLoaded(imageId: String, width: Int, height: Int, scaleType: ScaleType) {
        findViewById<CellView>(R.id.mobile_text_field).onImageLoaded(imageId)
    }

    //Inflate an associated view
    init {
        // attachToRoot is true, so the inflated views become children of this view.
        LayoutInflater.from(context).inflate(R.layout.mobile_view_field_textnumber, this, true)
        // Content, including images, is clipped to the outline of the background drawable.
        outlineProvider = ViewOutlineProvider.BACKGROUND
        clipToOutline = true
    }
}
