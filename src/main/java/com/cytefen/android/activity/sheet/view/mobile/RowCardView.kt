/*
 * Builds one row's card for the mobile view and turns a theme style resource into a cell style.
 * The card stacks three children in a fixed order: the header binding, a container for field
 * views, and the bottom toolbar. Callers add field views with addField and then call layoutFields
 * to place them. Each setter changes only the views it touches, so the order of some calls
 * matters. Image-loaded notices fan out to the header image, the title and every field view.
 */
package com.cytefen.android.activity.sheet.view.mobile

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.cytefen.android.R
import com.cytefen.android.apiclientprovider.dto.WorkAppData
import com.cytefen.android.cellview.DisplayData
import com.cytefen.android.databinding.MobileRowCardNoConstrainsBinding
import com.cytefen.android.databinding.MobileViewCardBottomToolbarBinding
import com.cytefen.android.framework.util.ScaleType
import android.annotation.SuppressLint
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface

import com.cytefen.android.util.FontUtil
import com.cytefen.android.ux.celldraw.CellStyleManager

/**
 * Reads text size, text style, text color and background from the given style resource into a
 * CellStyleManager style. The order of the attribute array sets the indexes used below: 0 is size,
 * 1 is style, 2 is text color and 3 is background.
 */
@SuppressLint("ResourceType")
internal fun Resources.Theme.styleFromResource(styleId: Int, maxLines: Int = 2): CellStyleManager.Style {
    val newStyleBuilder = CellStyleManager.Style.Builder()
    val typedArray = this.obtainStyledAttributes(styleId, intArrayOf(android.R.attr.textSize, android.R.attr.textStyle, android.R.attr.textColor, android.R.attr.background))
    try {
        val styleAttribute = typedArray.getInt(1, 0)
        // Returns -1 when the style sets no text size. The font size is set only when the
        // converted value is above zero, and otherwise it is left unset.
        val pixelSize = typedArray.getDimensionPixelSize(0, -1)
        val fontSize = FontUtil.pixelToServerFontSize(this, resources, pixelSize)
        if (fontSize > 0) {
            newStyleBuilder.setFontSize(fontSize)
        }

        // The style value is bit-tested, so Typeface.BOLD_ITALIC turns on both bold and italic.
        // The other three text style flags are always false. Missing colors fall back to black
        // text on a white background.
        return newStyleBuilder.setTextStyle((styleAttribute and Typeface.BOLD) != 0, (styleAttribute and Typeface.ITALIC) != 0, false, false, false)
                .setTextColor(typedArray.getColor(2, Color.BLACK))
                .setBackgroundColor(typedArray.getColor(3, Color.WHITE))
                .setMaxLines(maxLines)
                .build()
    } finally {
        // Recycling in finally releases the TypedArray even if reading or building throws.
        typedArray.recycle()
    }
}

/**
 * A row's card in the mobile view: its header (row number, parent title, primary column or its
 * image, lock and child marks, menu and collapse chevron), the field views added for the chosen
 * columns, and a bottom bar with conversation, attachment and proof counts and the work app's
 * action buttons. A collapsed card hides its fields.
 */
class RowCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /**
     * Dimensions are in dp. The verticalMargin setter scales them by screen density, so NORMAL on
     * a density-2 screen gives 16 px top and bottom.
     */
    enum class VerticalMargin(val dimension: Int) { SMALL(4), NORMAL(8) }

    val binding: MobileRowCardNoConstrainsBinding =
        MobileRowCardNoConstrainsBinding.inflate(LayoutInflater.from(context), this, false)
    private val fieldsContainer = LinearLayout(context).apply { orientation = VERTICAL }
    val bindingBottomToolbar: MobileViewCardBottomToolbarBinding = MobileViewCardBottomToolbarBinding.bind(
        LayoutInflater.from(context).inflate(R.layout.mobile_view_card_bottom_toolbar, this, false))
    /**
     * Field views in the order they were added. layoutFields shows them in this order, and
     * getFieldView indexes into this list.
     */
    private val fieldViews = mutableListOf<BaseMobileFieldView>()

    var isEditable = true
    var isInErrorState = false
    var canShowLockIcon = true
    var canShowConversationIcon = true
    var buttonsProperties: List<WorkAppData.ActionButtonProperties> = emptyList()
        private set
    private var displayPrimaryColumnTextForImageHeaders = false
    private var hasImageInHeader = false

    var specialDisplayMode = SpecialDisplayMode.NORMAL
        set(value) {
            field = value
            binding.icMobileViewChildIndicator.visibility = if (value == SpecialDisplayMode.CHILD_ROW) View.VISIBLE else View.GONE
        }

    var verticalMargin = VerticalMargin.NORMAL
        set(value) {
            field = value
            // The margin is applied only when the layoutParams are MarginLayoutParams. If the card
            // has no layout params yet, nothing changes, and the value is not applied again later.
            val margin = (value.dimension * resources.displayMetrics.density).toInt()
            (layoutParams as? MarginLayoutParams)?.let {
                it.topMargin = margin
                it.bottomMargin = margin
                // Assigning layoutParams again makes the view take up the changed margins.
                layoutParams = it
            }
        }

    var isCollapsed = false
        set(value) {
            field = value
            fieldsContainer.visibility = if (value) View.GONE else View.VISIBLE
            // The chevron sits at 0 degrees when collapsed and turns to 180 when expanded.
            binding.expandCollapseChevron.rotation = if (value) 0f else 180f
        }

    /**
     * The order of addView calls sets the card layout: header, then fields, then toolbar.
     */
    init {
        orientation = VERTICAL
        addView(binding.root)
        addView(fieldsContainer)
        addView(bindingBottomToolbar.rootView)
    }

    val fieldSize: Int
        get() = fieldViews.size

    fun getFieldView(index: Int): BaseMobileFieldView = fieldViews[index]

    fun addField(fieldView: BaseMobileFieldView) {
        fieldViews.add(fieldView)
    }

    /**
     * Puts the added field views on the card, one under the other. The view type (the row's field
     * hash) keeps cards of one field layout together; the layout itself is the same for all.
     */
    fun layoutFields(viewType: Int) {
        // Clearing first lets layoutFields run again without giving a field view a second parent,
        // which addView would reject.
        fieldsContainer.removeAllViews()
        fieldViews.forEach { fieldsContainer.addView(it) }
    }

    fun setButtonsProperties(properties: List<WorkAppData.ActionButtonProperties>) {
        buttonsProperties = properties
        // The first two properties fill the left and right buttons in that order. A missing
        // property hides its button, and entries past the second get no button, though
        // buttonsProperties still keeps them all.
        listOf(bindingBottomToolbar.lavCardLeftButton, bindingBottomToolbar.lavCardRightButton).forEachIndexed { i, button ->
            val property = properties.getOrNull(i)
            button.visibility = if (property == null) View.GONE else View.VISIBLE
            button.text = property?.labelContent
        }
    }

    fun setDisplayPrimaryColumnTextForImageHeaders(display: Boolean) {
        displayPrimaryColumnTextForImageHeaders = display
    }

    /**
     * Shows the primary column's value as the card's title, or as its header image when the
     * value is an image.
     */
    fun setupPrimaryText(data: BaseMobileViewModel.FieldData, cellStyle: CellStyleManager.Style, displayData: DisplayData, showLockedIcon: Boolean) {
        // The header image gets data only for a non-null image value. The title gets the value
        // either way, and setImageInHeader decides which of the two is visible.
        if (data.isImage() && data.value != null) {
            binding.imageHeaderCell.setData(data.value, cellStyle, null, null, displayData, true)
        }
        binding.primaryColumn.setData(data.value, cellStyle, data.hyperlink, data.textLinks, displayData, false)
        // This can also hide the icon. The icon shows only when both the row asks for it and
        // canShowLockIcon is true.
        binding.lockIcon.visibility = if (showLockedIcon && canShowLockIcon) View.VISIBLE else View.GONE
    }

    fun setParentText(text: String?) {
        binding.parentPrimaryColumnText.text = text
        binding.parentPrimaryColumnText.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun setImageInHeader(hasImage: Boolean) {
        hasImageInHeader = hasImage
        binding.imageHeaderCell.visibility = if (hasImage) View.VISIBLE else View.GONE
        // The title stays visible beside an image header only if
        // setDisplayPrimaryColumnTextForImageHeaders(true) was called before this.
        binding.primaryColumn.visibility =
            if (!hasImage || displayPrimaryColumnTextForImageHeaders) View.VISIBLE else View.GONE
    }

    fun setCommentCount(count: Int) {
        bindingBottomToolbar.commentCount.text = count.toString()
        // The count text is always set, but it is shown only while canShowConversationIcon is
        // true.
        bindingBottomToolbar.commentCount.visibility = if (canShowConversationIcon) View.VISIBLE else View.GONE
    }

    fun setAttachmentCount(count: Int) {
        bindingBottomToolbar.attachmentCount.text = count.toString()
    }

    fun setHasProof(hasProof: Boolean) {
        bindingBottomToolbar.proofIndicator.visibility = if (hasProof) View.VISIBLE else View.GONE
    }

    fun setRowLocked(isLocked: Boolean) {
        // This only ever shows the icon. An unlocked row leaves the icon as setupPrimaryText set
        // it.
        if (isLocked && canShowLockIcon) {
            binding.lockIcon.visibility = View.VISIBLE
        }
    }

    /** An image finished loading: the header, the title and the fields that show it redraw. */
    fun onLoaded(imageId: String, width: Int, height: Int, scaleType: ScaleType) {
        binding.imageHeaderCell.onImageLoaded(imageId)
        binding.primaryColumn.onImageLoaded(imageId)
        fieldViews.forEach { it.onLoaded(imageId, width, height, scaleType) }
    }

    fun showOverFlowMenu(show: Boolean) {
        binding.overflow.visibility = if (show) View.VISIBLE else View.GONE
    }
}
