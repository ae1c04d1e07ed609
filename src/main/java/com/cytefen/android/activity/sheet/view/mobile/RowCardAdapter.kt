/*
 * Shows the rows of a BaseMobileViewModel as cards in a RecyclerView, and passes clicks on each
 * card to a Listener. The init block observes fieldsLiveData and rowsLiveData: it stores the row
 * count and forwards the changed positions to notifyItemChange. onCreateViewHolder builds one
 * field view for each column the user has made visible and lays the fields out for the view type,
 * which is the row's fieldHash. onBindViewHolder fills the card with row data and applies the
 * shared state: selected row, editing cell, error flag, and a per-row collapse map with a default.
 * Each setter of that state rebinds every card, and most of them do so only when a value actually
 * changes.
 */
package com.cytefen.android.activity.sheet.view.mobile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.cytefen.android.R
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.HyperlinkMenuListener
import com.cytefen.android.activity.sheet.view.mobile.card.setupHyperlinkHandlingFor
import com.cytefen.android.cellview.DisplayData
import com.cytefen.android.databinding.MobileRowCardContainerBinding
import com.cytefen.android.framework.model.CellValue
import com.cytefen.android.framework.util.bindContentDescription
import com.cytefen.android.framework.util.resetBoundContentDescription
import com.cytefen.android.framework.util.setOriginalContentDescriptionTag
import com.cytefen.android.model.RowId
import com.cytefen.android.model.ViewModelColumnIndex
import com.cytefen.android.model.ViewModelRowIndex
import com.cytefen.android.ux.celldraw.CellStyleManager

/**
 * Adapts grid rows to [RowCardView]s.
 *
 * @property narrowVerticalMode If true, the field views use the small vertical padding.
 */
open class RowCardAdapter(
    val _baseMobileViewModel: BaseMobileViewModel,
    private val _cellStyle: CellStyleManager.Style,
    private val _displayData: DisplayData,
    owner: LifecycleOwner,
    private val _hyperlinkMenuListener: HyperlinkMenuListener,
    private val _listener: Listener,
    internal val isRowCollapsed: MutableMap<Long, Boolean>,
    internal var isCollapsedByDefault: Boolean,
    private val isMenuDisplayed: Boolean,
    private val areCellsClickable: Boolean,
    private val narrowVerticalMode: Boolean
) : RecyclerView.Adapter<RowCardAdapter.RowCardViewHolder>() {

    /**
     * Compared with each bound row's RowId to set the card's isSelected. Only setSelection changes
     * it, and every change rebinds all cards.
     */
    private var _selectedRowId: RowId? = null
    /**
     * Written only by the rowsLiveData observer, so getItemCount reports zero until the first rows
     * emission.
     */
    private var rowCount = 0

    /**
     * setErrorSelection sets this flag and clearSelection resets it. Every bind copies it to every
     * card, not only to the selected one.
     */
    var isInErrorState = false
        private set

    /**
     * Together with editingColumnId, this picks out the single field marked isEditing. A null row
     * here means no field is in editing state.
     */
    private var editingRowId: ViewModelRowIndex? = null
    private var editingColumnId: ViewModelColumnIndex? = null

    // R file resource
    private val fieldIds = intArrayOf(
        R.id.field_0,
        R.id.field_1,
        R.id.field_2,
        R.id.field_3,
        R.id.field_4,
        R.id.field_5,
        R.id.field_6,
        R.id.field_7,
        R.id.field_8
    )

    /** If true, disregard touch events that would launch new activities. */
    internal var isTouchEventsEnabled = true

    /**
     * Each LiveData value is a pair whose second element holds the changed positions. For rows,
     * the count is updated before notifying, so getItemCount already matches the new data when
     * RecyclerView asks.
     */
    init {
        _baseMobileViewModel.fieldsLiveData.observe(owner) {
            notifyItemChange(it.second)
        }
        _baseMobileViewModel.rowsLiveData.observe(owner) {
            rowCount = it.first.size
            notifyItemChange(it.second)
        }
    }

    fun getSelectedRowId() = _selectedRowId

    /**
     * Updates the views for the given rows.
     *
     * Processes an empty set as an order to update all rows.
     */
    fun notifyItemChange(indices: Set<Int>) {
        // An empty set means every row. For example, {} leads to one notifyDataSetChanged call,
        // while {2, 5} leads to notifyItemChanged(2) and notifyItemChanged(5).
        if (indices.isEmpty()) {
            notifyDataSetChanged()
        } else {
            indices.forEach {
                notifyItemChanged(it)
            }
        }
    }

    /**
     * Because the view type is the row's fieldHash, a recycled holder is reused only for rows with
     * the same field layout. The same value reaches layoutFields in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return _baseMobileViewModel.getRow(position, true).fieldHash
    }

    override fun getItemCount(): Int {
        return rowCount
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RowCardViewHolder {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        val containerBinding = MobileRowCardContainerBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
        val cardView = containerBinding.rowCardView

        // The counter advances only for visible columns, so field ids stay consecutive. For
        // example, columns with visibility [yes, no, yes] get field_0 and field_1.
        var fieldIndex = 0
        // If fieldsLiveData has no value yet, the card is built with no fields.
        _baseMobileViewModel.fieldsLiveData.value?.first?.forEach { column ->
            if (column.isVisibleByUserChoice) {
                val fieldView = MobileFieldView(viewGroup.context)
                fieldView.id = fieldIds[fieldIndex++]
                fieldView.title = column.name
                fieldView.contentDescription = column.name
                fieldView.cellStyle = _cellStyle
                fieldView.displayData = _displayData
                fieldView.fieldPadding = if (narrowVerticalMode) {
                    MobileFieldView.Padding.SMALL
                } else {
                    MobileFieldView.Padding.NORMAL
                }

                cardView.addField(fieldView)
            }
        }

        cardView.layoutFields(viewType)
        return RowCardViewHolder(containerBinding)
    }

    /**
     * The error flag is reset first. If no row is selected, though, setSelection(null) changes
     * nothing and no rebind happens.
     */
    internal fun clearSelection() {
        isInErrorState = false
        setSelection(null)
    }

    internal fun setSelection(rowId: RowId?) {
        if (_selectedRowId != rowId) {
            _selectedRowId = rowId
            notifyDataSetChanged()
        }
    }

    /**
     * A rebind happens when either the row or the column differs from the stored pair.
     */
    internal fun setEditingSelection(rowId: ViewModelRowIndex?, columnId: ViewModelColumnIndex?) {
        if (editingRowId != rowId || editingColumnId != columnId) {
            editingRowId = rowId
            editingColumnId = columnId
            notifyDataSetChanged()
        }
    }

    /**
     * If the row is already selected, setSelection would not rebind, so the error flag is pushed
     * to the cards by a direct full rebind.
     */
    internal fun setErrorSelection(rowId: RowId?) {
        isInErrorState = true
        if (_selectedRowId == rowId) {
            notifyDataSetChanged()
        } else {
            setSelection(rowId)
        }
    }

    override fun onBindViewHolder(viewHolder: RowCardViewHolder, position: Int) {
        val row = _baseMobileViewModel.getRow(position, true)
        val rowIndex = row.index
        val cardView = viewHolder.containerBinding.rowCardView
        // This RowId drives selection, the collapse map and every Listener call for the card.
        val rowId = RowId(_baseMobileViewModel.getGridRow(position).id)
        cardView.binding.rowNumberText.text = String.format(row.index.asInt().toString())

        cardView.binding.rowNumberText.contentDescription = cardView.resources.getString(R.string.mobile_view_row_card_row_number_content_description)
        cardView.binding.overflow.contentDescription = cardView.resources.getString(R.string.mobile_view_row_card_overflow_content_description)

        cardView.isEditable = row.isEditable
        cardView.isInErrorState = isInErrorState
        cardView.canShowLockIcon = _baseMobileViewModel.canShowLockedIcons
        cardView.canShowConversationIcon = _baseMobileViewModel.canShowConversationsIcons
        cardView.setButtonsProperties(_baseMobileViewModel.buttonsProperties)
        cardView.setDisplayPrimaryColumnTextForImageHeaders(_baseMobileViewModel.displayPrimaryColumnTextForImageHeaders)

        // row.fieldData is read by the same index as the card's field views. It must therefore
        // hold at least fieldSize entries, in the order the fields were created.
        val fieldCount = cardView.fieldSize
        for (fieldIndex in 0 until fieldCount) {
            val fieldData = row.fieldData[fieldIndex]
            val cardField = cardView.getFieldView(fieldIndex)
            // A field is in editing state only when an editing row is set and both its row and
            // column indices match.
            cardField.isEditing = editingRowId != null && fieldData.row.viewModelIndex == editingRowId?.asInt() && fieldData.viewModelColumnIndex == editingColumnId
            cardField.isClickable = areCellsClickable
            // Hyperlink handling is set up when the field has text links, has a hyperlink, or
            // cells are clickable in general.
            if (!fieldData.textLinks.isNullOrEmpty() || fieldData.hyperlink != null || areCellsClickable) {
                setupHyperlinkHandlingFor(cardField, _hyperlinkMenuListener, row.index, fieldData.viewModelColumnIndex, fieldData)
            }
            cardField.setData(fieldData)
        }
        // primaryColumnData is asserted non-null here, so a row without it throws.
        if (!row.primaryColumnData!!.textLinks.isNullOrEmpty() || row.primaryColumnData.hyperlink != null || areCellsClickable) {
            setupHyperlinkHandlingFor(cardView.binding.primaryColumn, _hyperlinkMenuListener, rowIndex, row.primaryColumnViewModelIndex!!, row.primaryColumnData)
        }

        // The lock icon in the header is requested whenever the primary column is not editable.
        val showLockedIcon = !row.primaryColumnData.isEditable

        cardView.specialDisplayMode = row.specialDisplayMode
        // Both header modes get the small vertical margin, and every other mode gets the normal
        // one.
        cardView.verticalMargin = if (row.specialDisplayMode == SpecialDisplayMode.HEADER_WITH_TITLE || row.specialDisplayMode == SpecialDisplayMode.HEADER_WITH_PROMOTED_TITLE) {
            RowCardView.VerticalMargin.SMALL
        } else {
            RowCardView.VerticalMargin.NORMAL
        }
        cardView.setupPrimaryText(row.primaryColumnData, _cellStyle, _displayData, showLockedIcon)

        val parentPrimaryCellValue = row.parentRowPrimaryColumnData
        // Without a parent row, null is passed, so no parent text is shown.
        val parentText = if (parentPrimaryCellValue != null) {
            CellValue.getTextForced(parentPrimaryCellValue.value)
        } else {
            null
        }
        cardView.setParentText(parentText)

        // The header shows an image only when the primary column is an image and also has a value.
        cardView.setImageInHeader(row.primaryColumnData.isImage() && row.primaryColumnData.value != null)

        cardView.setCommentCount(row.commentCount)
        cardView.setAttachmentCount(row.attachmentCount)
        cardView.setHasProof(row.hasProof)
        cardView.setRowLocked(row.isLocked)

        cardView.isSelected = _selectedRowId == rowId

        // This value is captured at bind time. The card click below uses it until the next rebind.
        val collapsed = getCollapsedState(rowId)

        // A card click disables the card and requests a rebind. Re-enabling it here undoes that on
        // the next bind, including on recycled views.
        if (!cardView.isEnabled) {
            cardView.isEnabled = true
        }

        // A click on a collapsed card does nothing. On an expanded card, the click is reported,
        // the card is disabled, and the position captured at bind is rebound.
        cardView.setOnClickListener {
            if (!collapsed) {
                _listener.onCardClick(rowId.asLong())
                cardView.isEnabled = false
                notifyItemChanged(position)
            }
        }

        // The unread state swaps both the comment icon, to one with a red dot, and its
        // accessibility text.
        if (row.hasUnreadConversations) {
            cardView.bindingBottomToolbar.commentCount
                .setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(
                        cardView.context,
                        R.drawable.ic_comments_with_red_dot
                    ),
                    null,
                    null,
                    null
                )
            cardView.bindingBottomToolbar.commentCount.contentDescription = cardView.resources.getString(R.string.mobile_view_row_card_unread_conversations_content_description)
        } else {
            cardView.bindingBottomToolbar.commentCount
                .setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(
                        cardView.context,
                        R.drawable.ic_cardview_comments
                    ),
                    null,
                    null,
                    null
                )
            cardView.bindingBottomToolbar.commentCount.contentDescription = cardView.resources.getString(R.string.mobile_view_row_card_conversations_content_description)
        }

        // isTouchEventsEnabled is read at click time, not bind time. Each handler logs the click,
        // hides the card toolbar and then opens its screen.
        cardView.bindingBottomToolbar.commentCount.setOnClickListener { _: View? ->
            if (isTouchEventsEnabled) {
                _listener.logConversationsClick()
                _listener.hideCardToolbar()
                _listener.showConversations(rowId)
            }
        }
        cardView.bindingBottomToolbar.attachmentCount.setOnClickListener { _: View? ->
            if (isTouchEventsEnabled) {
                _listener.logAttachmentsClick()
                _listener.hideCardToolbar()
                _listener.showAttachments(rowId)
            }
        }
        cardView.bindingBottomToolbar.proofIndicator.setOnClickListener { _: View? ->
            if (isTouchEventsEnabled) {
                _listener.logProofsClick()
                _listener.hideCardToolbar()
                _listener.openProof(rowId)
            }
        }

        // The first button property drives the left button and the second drives the right. Each
        // click sends its networkPostPropertyId and the bound position, and both buttons are
        // disabled in preview.
        cardView.buttonsProperties.getOrNull(0)?.let {
            val id = it.networkPostPropertyId
            cardView.bindingBottomToolbar.lavCardLeftButton.setOnClickListener { _: View? -> _listener.performAction(row.id, id, position) }
            cardView.bindingBottomToolbar.lavCardLeftButton.isEnabled = !_baseMobileViewModel.isPreview
        }

        cardView.buttonsProperties.getOrNull(1)?.let {
            val id = it.networkPostPropertyId
            cardView.bindingBottomToolbar.lavCardRightButton.setOnClickListener { _: View? -> _listener.performAction(row.id, id, position) }
            cardView.bindingBottomToolbar.lavCardRightButton.isEnabled = !_baseMobileViewModel.isPreview
        }

        cardView.showOverFlowMenu(isMenuDisplayed)
        // The overflow click handler is attached only when the menu is displayed.
        if (isMenuDisplayed) {
            cardView.binding.overflow.setOnClickListener { _ ->
                if (isTouchEventsEnabled) {
                    _listener.openOverflowMenu(rowId)
                }
            }
        }
        // The state is read at click time rather than from the captured value. For example, with a
        // default of collapsed and no map entry, the click stores false, expands the card and
        // labels the chevron with the collapse description.
        cardView.binding.expandCollapseChevron.setOnClickListener {
            val isCollapsed: Boolean = getCollapsedState(rowId)
            val newCollapsedState = !isCollapsed
            isRowCollapsed[rowId.asLong()] = newCollapsedState
            notifyItemChanged(position)
            // The description names the action the chevron now offers, so a collapsed card is
            // labelled with the expand text.
            if (!isCollapsed) {
                cardView.isCollapsed = true
                it.resetBoundContentDescription(cardView.resources.getString(R.string.mobile_view_row_card_expand_content_description))
            } else {
                cardView.isCollapsed = false
                it.resetBoundContentDescription(cardView.resources.getString(R.string.mobile_view_row_card_collapse_content_description))
            }
            _listener.onCardCompactExpandToggle(newCollapsedState)
            cardView.bindContentDescription()
        }

        // The collapse state is applied after the listeners are set, and the chevron's description
        // is matched to it below.
        cardView.isCollapsed = collapsed

        if (collapsed) {
            cardView.binding.expandCollapseChevron.resetBoundContentDescription(cardView.resources.getString(R.string.mobile_view_row_card_expand_content_description))
        } else {
            cardView.binding.expandCollapseChevron.resetBoundContentDescription(cardView.resources.getString(R.string.mobile_view_row_card_collapse_content_description))
        }

        cardView.contentDescription = cardView.resources.getString(R.string.mobile_view_row_card_content_description, row.index.asInt())
        setCardTitleContentDescriptionTags(cardView.binding.parentPrimaryColumnText, cardView.binding.primaryColumn)

        // This is called last, after every child description and title tag has been set.
        cardView.bindContentDescription()
    }

    /**
     * Sets information for itself and its children about recomputation of its content description
     */
    fun setCardTitleContentDescriptionTags(parentColumnText: View, childColumnText: View) {
        // Each tag is a string resource id, not resolved text.
        parentColumnText.setOriginalContentDescriptionTag(R.string.mobile_view_parent_card_title_content_description)
        childColumnText.setOriginalContentDescriptionTag(R.string.mobile_view_card_title_content_description)
    }

    /**
     * Every callback except onCardClick receives the row as a RowId; onCardClick gets a raw Long.
     */
    interface Listener {
        fun onCardCompactExpandToggle(isCollapsed: Boolean)
        fun showConversations(rowId: RowId)
        fun showAttachments(rowId: RowId)
        fun onCardClick(rowId: Long)
        fun hideCardToolbar()
        fun openOverflowMenu(rowId: RowId)
        fun performAction(rowId: RowId, actionPropertyId: String, position: Int)
        fun openProof(rowId: RowId)
        fun logConversationsClick()
        fun logAttachmentsClick()
        fun logProofsClick()
    }

    /**
     * An entry in the map wins, and a missing one falls back to the default. For example, with a
     * default of false and a map of {7: true}, only row 7 is collapsed.
     */
    fun getCollapsedState(rowId: RowId): Boolean {
        return isRowCollapsed.getOrDefault(rowId.asLong(), isCollapsedByDefault)
    }

    /**
     * Sets the default state of all cards and clears the collapse states of all rows
     */
    fun setAllCollapsed(isCollapsed: Boolean) {
        // Clearing the map makes every row fall back to the new default on the full rebind.
        isCollapsedByDefault = isCollapsed

        isRowCollapsed.clear()
        notifyDataSetChanged()
    }

    /**
     * The kitchen sink view holder for a row card.
     */
    class RowCardViewHolder internal constructor(val containerBinding: MobileRowCardContainerBinding) : RecyclerView.ViewHolder(containerBinding.root)
}
