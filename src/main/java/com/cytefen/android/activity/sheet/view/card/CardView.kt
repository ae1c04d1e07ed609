/*
 * Base view for a board card. It draws a colored sidebar from a layer of its background, shows the
 * title in a CellView, and tracks lock, edit, ownership, saving and selection flags that shape its
 * drawable state. init must be called with board state, base style, the shared image cell set and
 * the hyperlink listener before bind, since bind and the fill helpers read them. Subclasses supply
 * titleView and may override the title style and tap handling. Cells showing images or contacts
 * are added to the shared set and others are removed from it.
 */
package com.cytefen.android.activity.sheet.view.card

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.cytefen.android.R
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell
import com.cytefen.android.cellview.CellHyperlinkListener
import com.cytefen.android.cellview.CellView
import com.cytefen.android.cellview.CellViewAccessibilityDelegate
import com.cytefen.android.framework.model.CellValue
import com.cytefen.android.ux.celldraw.CellStyleManager.Style
import com.cytefen.android.ux.celldraw.ImageReference
import com.cytefen.smsheet.Contact

abstract class CardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object

    /**
     * Used whenever the card's color is 0.
     */
    val defaultSidebarColor: Int = context.resources.getColor(R.color.default_card_sidebar_color, context.theme)

    /**
     * Set by CardAdapter.CardViewHolder; subclasses route menu and other taps through it.
     */
    lateinit var onCardClicked: CardClickListener
    private lateinit var imageCellViews: HashSet<CellView>
    private lateinit var hyperlinkListener: CellHyperlinkListener

    lateinit var viewModel: CardViewModel

    lateinit var cellStyle: Style
    /**
     * Bold version of cellStyle. Being lazy, it is built on first use after init and then kept.
     */
    open val cardTitleStyle: Style by lazy { Style.Builder(cellStyle).setTextStyle(true, false, false, false, true).build() }

    private var colorBar: GradientDrawable
    lateinit var boardViewState: BoardState
    var isEditable = true
    var isOwnerOrAdmin = false
    var isLocked = false
    var isSaving = false

    abstract val titleView: CellView
    open val isExpanded: Boolean = false

    val emptyCardTitle: String by lazy {
        context.getString(R.string.empty_card_title)
    }

    init {
        // The background must be a LayerDrawable with a GradientDrawable layer named
        // card_color_bar; setSideBarColor recolors that layer.
        super.setBackgroundResource(R.drawable.bg_card_item)
        foreground = ContextCompat.getDrawable(context, R.drawable.foreground_card_view)

        val background = background as LayerDrawable
        colorBar = background.findDrawableByLayerId(R.id.card_color_bar) as GradientDrawable
    }

    open fun init(
        boardState: BoardState,
        cellStyle: Style,
        imageCellViews: HashSet<CellView>,
        hyperlinkListener: CellHyperlinkListener
    ) {
        boardViewState = boardState
        this.cellStyle = cellStyle
        this.imageCellViews = imageCellViews
        this.hyperlinkListener = hyperlinkListener
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        val states = mutableListOf<Int>()
        // Adds state_selected_locked only when the card is selected, is locked or not editable,
        // and the user is not owner or admin. Extra space is reserved for this state before
        // merging.
        if (isSelected && (this.isLocked || !isEditable) && !isOwnerOrAdmin) {
            states += R.attr.state_selected_locked
        }
        return if (states.isNotEmpty()) {
            val drawableState = super.onCreateDrawableState(extraSpace + states.size)
            mergeDrawableStates(drawableState, states.toIntArray())
            drawableState
        } else {
            super.onCreateDrawableState(extraSpace)
        }
    }

    open fun bind(model: CardViewModel) {
        viewModel = model
        // These flags are set before isSelected, whose setter refreshes the drawable state, so
        // that refresh sees this card's values.
        isLocked = viewModel.isLocked(boardViewState)
        isEditable= viewModel.isEditable && viewModel.isPivotCellEditable(boardViewState)
        isOwnerOrAdmin = viewModel.isOwnerOrAdmin
        isSaving = isSavingCurrentCardOrSubtask(model)

        isSelected = viewModel.id == boardViewState.selectedCardRowId
        setSideBarColor(viewModel)

        fillTitle(viewModel)

        requestLayout()
    }

    /**
     * Shows the empty-card placeholder when the title is missing or its value is empty. A
     * hyperlink handler is assigned only when a title cell exists.
     */
    fun fillTitle(cardViewModel: CardViewModel) {
        val title = cardViewModel.title
        title?.let {
            if (CellValue.isEmpty(it.value)) {
                fillCellView(titleView, emptyCardTitle, cardTitleStyle)
            } else {
                fillCellView(titleView, it, cardTitleStyle)
            }
        } ?: fillCellView(titleView, emptyCardTitle, cardTitleStyle)

        title?.let {
            assignHyperlinkHandler(titleView, it)
        }
    }

    open fun onSingleTap(event: MotionEvent): Boolean {
        val visibleFrame = Rect()
        // Compares raw screen coordinates with the title's visible area, then passes on the
        // event's own coordinates shifted by the title's left and top offsets.
        if (titleView.getGlobalVisibleRect(visibleFrame) && visibleFrame.contains(event.rawX.toInt(), event.rawY.toInt())) {
            return titleView.onSingleTap(event.x - titleView.left, event.y - titleView.top)
        }
        return false
    }

    open fun onItemDoubleClicked(event: MotionEvent): Boolean {
        return false
    }

    fun fillCellView(cellView: CellView, cell: MainGridCell, style: Style) {
        val value = cell.value

        cellView.setData(value, style, cell.hyperlink, cell.textLinks, boardViewState.displayData, false)
        cellView.accessibilityDelegate = CellViewAccessibilityDelegate()
        cellView.visibility = View.VISIBLE
        val isImage = value is ImageReference
        // Contacts are an array whose element type is Contact or a subtype of it.
        val isContacts = value is Array<*> && Contact::class.java.isAssignableFrom(value.javaClass.componentType)
        // Image and contact cells are tracked so their images can be refreshed
        if (isImage || isContacts) {
            imageCellViews.add(cellView)
        } else {
            imageCellViews.remove(cellView)
        }
    }

    fun fillCellView(cellView: CellView, title: String, style: Style) {
        // Plain text carries no hyperlink or text links and is never tracked as an image cell.
        cellView.setData(title, style, null, null, boardViewState.displayData, false)
        cellView.accessibilityDelegate = CellViewAccessibilityDelegate()
        cellView.visibility = View.VISIBLE

        imageCellViews.remove(cellView)
    }

    /**
     * True when the board's saving row is this card or any of its subtasks.
     */
    fun isSavingCurrentCardOrSubtask(cardViewModel: CardViewModel) =
        if (boardViewState.savingCardRowId == cardViewModel.id) {
            true
        } else {
            var isSaving = false
            cardViewModel.subtasks.forEach {
                if (boardViewState.savingCardRowId == it.id) {
                    isSaving = true
                }
            }
            isSaving
        }

    /**
     * Prepares the drag image in another view: same title and sidebar color, with all field slots,
     * subtasks and the bottom bar hidden. Every id looked up must exist in that view, since the
     * results are used without null checks.
     */
    fun bindDraggableCopy(dragView: View) {
        val titleView = dragView.findViewById<CellView>(R.id.title)

        viewModel.title?.let {
            if (CellValue.isEmpty(it.value)) {
                fillCellView(titleView, emptyCardTitle, cardTitleStyle)
            } else {
                fillCellView(titleView, it, cardTitleStyle)
            }
        } ?: fillCellView(titleView, emptyCardTitle, cardTitleStyle)

        for (id in cardFieldIds) {
            val cardField = dragView.findViewById<View>(id)
            cardField.visibility = View.GONE
        }

        dragView.findViewById<View>(R.id.subtasks_container).visibility = View.GONE
        dragView.findViewById<View>(R.id.card_subtasks_header_group).visibility = View.GONE
        dragView.findViewById<View>(R.id.card_see_all_subtasks_group).visibility = View.GONE
        dragView.findViewById<View>(R.id.bottom_bar_group).visibility = View.GONE

        val background = dragView.background as LayerDrawable
        val colorBarDrawable = background.findDrawableByLayerId(R.id.card_color_bar) as GradientDrawable
        // A color of 0 falls back to defaultSidebarColor; any other value is used as ARGB.
        colorBarDrawable.setColor(viewModel.color.let { if (it == 0) defaultSidebarColor else it })
    }

    private fun setSideBarColor(cardViewModel: CardViewModel) {
        cardViewModel.color
            .let { if (it == 0) defaultSidebarColor else it }
            .run { setBarColor(this) }
    }

    private fun setBarColor(@ColorInt argb: Int) {
        colorBar.setColor(argb)
    }

    fun assignHyperlinkHandler(cellView: CellView, cell: MainGridCell) {
        // Cells with neither a hyperlink nor text links get no listener.
        if (cell.hyperlink == null && cell.textLinks == null) {
            cellView.setCellHyperlinkListener(null)
        } else {
            cellView.setCellHyperlinkListener(hyperlinkListener)
        }
    }
}
