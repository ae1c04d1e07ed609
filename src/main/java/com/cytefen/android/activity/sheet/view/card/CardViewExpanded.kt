/*
 * Shows the expanded form of a board card and routes taps on it to the card's click callbacks.
 * bind runs five steps in a fixed order: it sets the divider margin, then fills the parent title,
 * then the field value views, then up to ten subtask rows, and finally the bottom bar of counts
 * and icons. While filling fields and subtasks it rebuilds two maps from views to tap actions.
 * onSingleTap and onItemDoubleClicked look up those maps after hit-testing raw screen coordinates
 * against each view's visible rectangle on screen.
 */
package com.cytefen.android.activity.sheet.view.card

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cytefen.android.R
import com.cytefen.android.activity.sheet.viewmodel.columnViewModelIndex
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell
import com.cytefen.android.cellview.CellHyperlinkListener
import com.cytefen.android.cellview.CellView
import com.cytefen.android.cellview.CellViewAccessibilityDelegate
import com.cytefen.android.framework.model.CellValue
import com.cytefen.android.framework.util.children
import com.cytefen.android.util.StringUtil
import com.cytefen.android.ux.celldraw.CellStyleManager
import kotlin.math.min

/**
 * Expanded card view for the board.
 */
@Suppress("LargeClass", "MagicNumber")
class CardViewExpanded : CardView {
    override val titleView: CellView
    /**
     * Always true in this class, so every isExpanded check below passes and the layout and
     * visibility logic depends only on the model and board state.
     */
    override val isExpanded: Boolean = true

    // The layout has to be inflated before the child views below are looked up
    init {
        // Attaches the inflated layout to this view, so the findViewById lookups in the property
        // initializers below find its children.
        LayoutInflater.from(context).inflate(R.layout.view_card_expanded, this, true)

        findViewById<ImageView>(R.id.card_overflow)
            .setOnClickListener { onCardClicked.onCardMenuClicked(this) }
    }

    private val parentTitleView: TextView = findViewById(R.id.parent_title)
    private val subtasksContainer: LinearLayout = findViewById(R.id.subtasks_container)
    /**
     * Builds one container per id in cardFieldIds, in that order; fillValueViews fills these
     * containers by position.
     */
    private val fieldViews: List<View> = cardFieldIds.map { this.findViewById(it) }

    private val editSubtasksButton: TextView = findViewById(R.id.edit_subtasks_button)
    private val subtasksHeaderGroup: View = findViewById(R.id.card_subtasks_header_group)
    private val seeAllSubtasksGroup: View = findViewById(R.id.card_see_all_subtasks_group)
    private val seeAllSubtasksButton: View = findViewById(R.id.see_all_subtasks_button)
    private val subtasksBorder: View = findViewById(R.id.subtasks_upper_border)
    private val addSubtaskButton: View = findViewById(R.id.add_subtask_button)
    private val bottomBarGroup: View = findViewById(R.id.bottom_bar_group)
    private val subtasksIcon: View = findViewById(R.id.subtasks_icon)
    private val attachmentsIcon: View = findViewById(R.id.attachments_icon)
    private val commentsIcon: View = findViewById(R.id.comments_icon)
    private val proofsIcon: View = findViewById(R.id.proofs_icon)
    private val lockIcon: View = findViewById(R.id.lock_icon)
    private val subtaskCount: TextView = findViewById(R.id.subtask_count)
    private val attachmentCount: TextView = findViewById(R.id.attachment_count)
    private val commentCount: TextView = findViewById(R.id.comment_count)
    private val bottomBarUpperBorder: View = findViewById(R.id.bottom_bar_upper_border)

    /**
     * Maps each displayed subtask row view to its gestures; addSubtasks clears and rebuilds it on
     * every bind, so entries for recycled rows are replaced.
     */
    private val subtaskActionDict: HashMap<View, SubtaskGestureActions> = hashMapOf()
    /**
     * Maps a field container to its tap action, whose result tells onSingleTap whether the tap was
     * consumed; only checkbox fields get an entry.
     */
    private val fieldViewActionDict: HashMap<View, () -> Boolean> = hashMapOf()

    private var expandedCardTitleStyle: CellStyleManager.Style? = null

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        titleView = this.findViewById(R.id.title)

        attachmentsIcon.setOnClickListener { onCardClicked.onAttachmentsClicked() }
        commentsIcon.setOnClickListener { onCardClicked.onCommentsClicked() }
        attachmentCount.setOnClickListener { onCardClicked.onAttachmentsClicked() }
        commentCount.setOnClickListener { onCardClicked.onCommentsClicked() }

        // The proof callback fires only when the bound row actually has a proof; otherwise the tap
        // does nothing.
        proofsIcon.setOnClickListener {
            if (viewModel.row.proof != null) {
                onCardClicked.onProofClicked(viewModel.row.proof!!.info)
            }
        }
    }

    /**
     * Lets the base card store the shared state first, then derives the expanded title style from
     * the given cell style.
     */
    override fun init(
        boardState: BoardState,
        cellStyle: CellStyleManager.Style,
        imageCellViews: HashSet<CellView>,
        hyperlinkListener: CellHyperlinkListener
    ) {
        super.init(boardState, cellStyle, imageCellViews, hyperlinkListener)

        // create a new style to indicate card title is on multiline reading mode
        expandedCardTitleStyle = CellStyleManager.Style.Builder(cellStyle)
            .setTextStyle(true, false, false, false, true)
            .build()
    }

    /**
     * The fill steps read viewModel, which super.bind assigns, so super.bind has to run first.
     */
    override fun bind(model: CardViewModel) {
        super.bind(model)

        adjustBottomBarDividerWidth()

        fillParentTitleView(viewModel)
        fillValueViews(viewModel)
        addSubtasks(viewModel)
        setUpBottomBar(viewModel)

        addSubtaskButton.setOnClickListener { onCardClicked.onAddSubtaskButtonClicked(viewModel.viewModelIndex) }
    }

    /**
     * getDimension returns pixels as a float, and toInt truncates it: a width of 2.75 px gives a
     * right margin of 2. Unselected cards get a margin of 0. Layout params that are not margin
     * params are left unchanged.
     */
    fun adjustBottomBarDividerWidth() {
        val dividerLayoutParams = bottomBarUpperBorder.layoutParams
        if (dividerLayoutParams is ViewGroup.MarginLayoutParams) {
            val selectedMargin = when (isSelected) {
                true -> resources.getDimension(R.dimen.card_outline_highlight_width).toInt()
                false -> 0
            }
            dividerLayoutParams.rightMargin = selectedMargin
        }
    }

    /**
     * Because isExpanded is true, the parent line appears exactly when the model has a parent;
     * emptyCardTitle stands in for a missing parent title.
     */
    fun fillParentTitleView(cardViewModel: CardViewModel) {
        val showParentTitleView = isExpanded
                && cardViewModel.parent != null

        parentTitleView.visibility = if (showParentTitleView) View.VISIBLE else View.GONE
        if (!showParentTitleView) return

        val parentModel = cardViewModel.parent
        val displayText = parentModel?.titleText ?: emptyCardTitle
        parentTitleView.text = displayText
    }

    /**
     * Hides every field container first, so fields from a previous bind disappear unless they are
     * filled again. The number of fields to display must not exceed fieldViews.size, because
     * fieldViews is indexed by position.
     */
    fun fillValueViews(cardViewModel: CardViewModel) {
        subtasksContainer.visibility = if (isExpanded) View.VISIBLE else View.GONE

        val rowIndex = cardViewModel.viewModelIndex

        fieldViewActionDict.clear()
        fieldViews.forEach { it.visibility = View.GONE }

        if (isExpanded) {
            val columns = cardViewModel.getFieldsToDisplay(boardViewState)
            for (i in columns.indices) {
                val cellView = fieldViews[i]
                val columnIndex = columns[i].columnViewModelIndex
                val column = cardViewModel.getColumnData(columnIndex)
                // A column with no title gets an empty header rather than null.
                val columnTitle = columns[i].title ?: ""
                this.fillValueView(cellView, column, columnTitle, rowIndex.asInt(), columnIndex.asInt())
            }
        }
    }

    /**
     * Leaves valueView hidden for an empty cell value, so the field is not shown and gets no tap
     * action.
     */
    fun fillValueView(valueView: View, gridCell: MainGridCell, title: String, rowIndex: Int, columnIndex: Int) {
        val cellValue = gridCell.value
        if (CellValue.isEmpty(cellValue)) return

        val headerView = valueView.findViewById<TextView>(R.id.card_field_header)
        val dataView = valueView.findViewById<CellView>(R.id.card_field)

        headerView.text = title
        this.fillCellView(dataView, gridCell, cellStyle)
        this.assignHyperlinkHandler(dataView, gridCell)

        headerView.visibility = View.VISIBLE
        valueView.visibility = View.VISIBLE
        dataView.visibility = View.VISIBLE

        // The checkbox value is captured when the card is bound, so a tap asks to flip that
        // captured value. For example, a bound true sends false.
        when (val boolValue = CellValue.getBoolean(cellValue)) {
            null -> return // Nothing clickable if this is not a checkbox value
            else -> {
                // Toggle checkbox when value view is tapped on
                fieldViewActionDict[valueView] = {
                    if (boardViewState.readOnly || !boardViewState.isEditable || isSaving) {
                        // Disable all actions taken to changing the checkbox
                        false
                    } else if (!gridCell.isEditable) {
                        // The tap counts as consumed here even though the value does not change;
                        // the user is told instead.
                        onCardClicked.onCannotBeModified()
                        true
                    } else {
                        onCardClicked.onCheckboxToggled(rowIndex, columnIndex, !boolValue)
                        true
                    }
                }
            }
        }
    }

    /**
     * Uses rect as a scratch buffer. The result is the first child whose on-screen visible area
     * contains the raw touch point, or null when the touch is outside every subtask row.
     */
    fun getTappedSubtask(event: MotionEvent, rect: Rect) =
        subtasksContainer.children().firstOrNull {
            it.getGlobalVisibleRect(rect) && rect.contains(event.rawX.toInt(), event.rawY.toInt())
        }

    @SuppressLint("ClickableViewAccessibility")
    fun addSubtasks(cardViewModel: CardViewModel) {
        editSubtasksButton.setText(
                if (isEditable)
                    R.string.card_view_edit_subtasks
                else
                    R.string.card_view_view_subtasks)

        val subtasks = cardViewModel.subtasks
        val subtasksSize = subtasks.size

        // This second setText overrides the first one: the label reads as edit only if at least
        // one subtask is editable.
        val subtasksEditable = subtasks.any { it.isEditable }
        editSubtasksButton.setText(
            if (subtasksEditable)
                R.string.card_view_edit_subtasks
            else
                R.string.card_view_view_subtasks
        )

        subtaskActionDict.clear()

        // Drop views beyond the current subtask count
        while (subtasksContainer.childCount > subtasksSize) {
            // Trims from the start of the container until no more than subtasksSize rows remain;
            // the rows that are kept are refilled by index below.
            subtasksContainer.removeViewAt(0)
        }

        // For example, 12 subtasks on an editable card show the see-all group, while exactly 10
        // subtasks hide it.
        seeAllSubtasksGroup.visibility = if (subtasksSize > 10 && isExpanded && isEditable) {
            View.VISIBLE
        } else {
            View.GONE
        }
        subtasksHeaderGroup.visibility = if (subtasksSize == 0 || !isExpanded) View.GONE else View.VISIBLE
        // A locked row still allows adding a subtask when the user is an owner or admin, but only
        // on an editable board.
        val constraint = isExpanded &&
                boardViewState.isEditable &&
                (!cardViewModel.isRowLocked || isOwnerOrAdmin)
        addSubtaskButton.visibility = if (constraint) View.VISIBLE else View.GONE
        // Because constraint already requires boardViewState.isEditable, the border is shown
        // exactly when the add button is.
        subtasksBorder.visibility = if (constraint && (subtasksSize != 0 || boardViewState.isEditable)) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // Only the first 10 subtasks are displayed
        for (index in 0 until min(subtasksSize, 10)) {
            // Reuses an existing row at this index when there is one. Otherwise it inflates a new
            // row without attaching it and appends it, so row order matches subtask order.
            val subtaskView = if (index < subtasksContainer.childCount) {
                subtasksContainer.getChildAt(index)
            } else {
                val inflater = LayoutInflater.from(subtasksContainer.context)
                val view = inflater.inflate(R.layout.listitem_card_view_child, subtasksContainer, false)
                subtasksContainer.addView(view)
                view
            }

            val subtaskViewModel = subtasks[index]
            val subtaskName = subtaskView.findViewById<TextView>(R.id.subtask_name)
            val subtaskText = subtaskViewModel.titleText
            subtaskName.text = if (CellValue.isEmpty(subtaskText)) {
                emptyCardTitle
            } else {
                subtaskText
            }

            val subtaskSidebar = subtaskView.findViewById<View>(R.id.subtask_sidebar)
            val sidebarDrawable = subtaskSidebar.background as GradientDrawable
            val subtaskColor = subtaskViewModel.color
            // mutate gives this row its own drawable state, so setting the color does not change
            // other rows that share the same background resource.
            sidebarDrawable.mutate()
            // A color of 0 is treated as "no color" and falls back to defaultSidebarColor.
            sidebarDrawable.setColor(if (subtaskColor != 0) {
                subtaskColor
            } else {
                defaultSidebarColor
            })

            // Set up subtask checkbox logic
            val subtaskCheckbox = subtaskView.findViewById<CellView>(R.id.subtask_checkbox)
            // Stays a no-op unless the checkbox is editable and no save is in progress, so every
            // row still registers a toggle action.
            var onCheckboxToggle: () -> Unit = { }

            val subtaskCheckboxId = boardViewState.subtaskCheckboxId
            // An invalid subtaskCheckboxId, or a value that is not a boolean, hides the checkbox.
            if (subtaskCheckboxId.isValid) {
                val column = subtaskViewModel.getColumnData(subtaskCheckboxId)
                val value = column.value
                val checkboxValue = CellValue.getBoolean(value)

                if (checkboxValue != null) {
                    // Shows the value's message when CellValue.getMessage returns one, and the raw
                    // value otherwise.
                    subtaskCheckbox.setData(
                        CellValue.getMessage(value) ?: value,
                        cellStyle,
                        null,
                        null,
                        boardViewState.displayData,
                        false)
                    subtaskCheckbox.accessibilityDelegate = CellViewAccessibilityDelegate()
                    subtaskCheckbox.visibility = View.VISIBLE

                    // Both conditions are checked once at bind time. A save that starts later does
                    // not disable a toggle that is already assigned.
                    if (column.isEditable && !isSaving) {
                        onCheckboxToggle = {
                            onCardClicked.onCheckboxToggled(
                                subtaskViewModel.viewModelIndex.asInt(),
                                subtaskViewModel.getColumn(subtaskCheckboxId).columnViewModelIndex.asInt(),
                                !checkboxValue)
                        }
                    }

                    subtaskCheckbox.setOnClickListener { onCheckboxToggle() }
                } else {
                    subtaskCheckbox.visibility = View.GONE
                }
            } else {
                subtaskCheckbox.visibility = View.GONE
            }
            val onSubtaskDoubleClicked = { onCardClicked.onSubtaskDoubleClicked(subtaskViewModel.id) }

            // Each row view keeps both gestures: a double tap opens the subtask by its id, and a
            // single tap runs the checkbox toggle.
            subtaskActionDict[subtaskView] = SubtaskGestureActions(onSubtaskDoubleClicked, onCheckboxToggle)
        }
    }

    /**
     * Hides the whole bar when there are no subtasks, attachments, comments, proof or lock, and
     * stops without updating any counts or icons.
     */
    private fun setUpBottomBar(cardViewModel: CardViewModel) {
        val subtasksCount = cardViewModel.subtasks.size
        val attachmentCount = cardViewModel.attachmentCount
        val commentCount = cardViewModel.commentCount
        val subtasksExist = subtasksCount > 0
        val attachmentsExist = attachmentCount > 0
        val commentsExist = commentCount > 0
        val proofExists = cardViewModel.rowHasProof
        val isLocked = cardViewModel.isRowLocked

        if ((! (subtasksExist || attachmentsExist || commentsExist || proofExists || isLocked)) || !isExpanded) {
            bottomBarGroup.visibility = View.GONE
            return
        } else {
            bottomBarGroup.visibility = View.VISIBLE
        }

        val subtaskCheckboxId = boardViewState.subtaskCheckboxId
        // With a checkbox column the label is built from the checked-and-total format string, for
        // example 3 checked of 7. Without one it is just the total, such as "7".
        val subtasksString = if (subtaskCheckboxId.isValid) {
            val checkedCount = cardViewModel.getSubtasksCheckedCount(boardViewState)
            String.format(
                resources.getString(R.string.card_view_checked_subtasks_total),
                checkedCount.toString(),
                subtasksCount.toString())
        } else {
            subtasksCount.toString()
        }

        subtaskCount.text = subtasksString

        // Counts above 99 show the badge string. For example, 150 shows the badge string, while 42
        // shows "42".
        this.attachmentCount.text = if (attachmentCount > 99) {
            StringUtil.getBadgeCountString()
        } else {
            attachmentCount.toString()
        }
        this.commentCount.text = if (commentCount > 99) {
            StringUtil.getBadgeCountString()
        } else {
            commentCount.toString()
        }

        subtasksIcon.visibility = if (subtasksExist) View.VISIBLE else View.GONE
        subtaskCount.visibility = if (subtasksExist) View.VISIBLE else View.GONE

        attachmentsIcon.visibility = if (attachmentsExist) View.VISIBLE else View.GONE
        this.attachmentCount.visibility = if (attachmentsExist) View.VISIBLE else View.GONE

        this.commentsIcon.visibility = if (commentsExist) View.VISIBLE else View.GONE
        this.commentCount.visibility = if (commentsExist) View.VISIBLE else View.GONE

        proofsIcon.visibility = if (proofExists) View.VISIBLE else View.GONE
        lockIcon.visibility = if (isLocked) View.VISIBLE else View.GONE

        val editSubtasksButtonClickHandler: View.OnClickListener = View.OnClickListener {
            onCardClicked.onEditSubtasksButtonClicked()
        }

        // The icon and its content description switch only when comments exist; otherwise the icon
        // is hidden and keeps whatever image it had before.
        if (commentsExist) {
            val hasUnreadConversation = viewModel.hasUnreadConversations
            val iconId = if (hasUnreadConversation)
                R.drawable.ic_comments_with_red_dot
            else
                R.drawable.ic_cardview_comments
            val contentDescId = if (hasUnreadConversation)
                R.string.card_view_unread_conversations_content_description
            else
                R.string.card_view_conversations_content_description

            val commentImageView = commentsIcon as ImageView
            with(commentImageView) {
                setImageResource(iconId)
                contentDescription = commentImageView.context.getString(contentDescId)
            }
        }

        // The subtask icon, subtask count, edit button and see-all button all open the same
        // subtask editor callback.
        subtasksIcon.setOnClickListener(editSubtasksButtonClickHandler)
        subtaskCount.setOnClickListener(editSubtasksButtonClickHandler)
        editSubtasksButton.setOnClickListener(editSubtasksButtonClickHandler)
        seeAllSubtasksButton.setOnClickListener(editSubtasksButtonClickHandler)
    }

    /**
     * Tries the base card first, then each field, then the subtask rows. For a subtask row the
     * toggle returns Unit, so the comparison with null is true whenever the tapped row has an
     * entry, even if its toggle is the no-op.
     */
    override fun onSingleTap(event: MotionEvent): Boolean {
        // Case 1: The base card handles the tap
        val onTitleSingleTap = super.onSingleTap(event)
        if (onTitleSingleTap) {
            return true
        }
        val rect = Rect()

        // Case 2: We tapped on a field
        for (cardField in fieldViews) {
            // Case 2a: The field's cell view gets the tap first
            val fieldCellView = cardField.findViewById<CellView>(R.id.card_field)
            // getGlobalVisibleRect returns false when no part of the view is visible on screen, so
            // hidden fields never match the touch point.
            if (fieldCellView.getGlobalVisibleRect(rect) && rect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                val cellViewCoords = intArrayOf(0, 0)
                fieldCellView.getLocationOnScreen(cellViewCoords)

                // Converts raw screen coordinates to coordinates local to the cell view. For
                // example, a raw x of 500 on a view whose left edge is at 320 gives 180.
                if (fieldCellView.onSingleTap(event.rawX - cellViewCoords[0], event.rawY - cellViewCoords[1])) {
                    return true
                }
            }
            // Case 2b: Otherwise run the field's own action
            if (cardField.getGlobalVisibleRect(rect) && rect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                // The first field that contains the touch point decides the result: a missing
                // action gives false, and subtask rows are not checked.
                return fieldViewActionDict[cardField]?.invoke() ?: false
            }
        }

        // Case 3: We tapped on a child subtask (toggle checkbox)
        return subtaskActionDict[getTappedSubtask(event, rect)]?.toggleCheckbox?.invoke() != null
    }

    /**
     * Returns true only when the touch falls inside a registered subtask row, after opening that
     * subtask.
     */
    override fun onItemDoubleClicked(event: MotionEvent): Boolean {
        val rect = Rect()
        return subtaskActionDict[getTappedSubtask(event, rect)]?.editSubtask?.invoke() != null
    }

    /**
     * Holds the two tap gestures for one subtask row.
     */
    class SubtaskGestureActions(val editSubtask: () -> Unit, val toggleCheckbox: () -> Unit)
}
