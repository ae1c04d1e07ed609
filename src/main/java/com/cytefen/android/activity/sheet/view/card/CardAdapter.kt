/*
 * Fills one lane of the board with cards and an add-card entry, and sends taps, double taps, long
 * presses and drag starts on those cards to the board state and listeners. Items come from the
 * lane view model. Each item is either a card, bound through CardViewHolder and a CardView
 * subclass, or the add-card entry, bound through AddCardViewHolder. The adapter registers itself
 * as a BoardState listener and rebinds cards when the selected or saving card changes. It shares
 * one set of image-bearing cell views with every card so that bitmap loads can refresh them.
 */
package com.cytefen.android.activity.sheet.view.card

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cytefen.android.R
import com.cytefen.android.activity.proof.OpenProofActivity
import com.cytefen.android.activity.sheet.view.card.lanescroller.DragItemAdapter
import com.cytefen.android.activity.sheet.viewmodel.index
import com.cytefen.android.cellview.CellHyperlinkListener
import com.cytefen.android.cellview.CellView
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.metrics.MetricsReporter
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.model.AddCardParams
import com.cytefen.android.model.NO_ROW_ID
import com.cytefen.android.model.ProofInfo
import com.cytefen.android.model.RowId
import com.cytefen.android.model.ViewModelRowIndex
import com.cytefen.android.util.FontUtil
import com.cytefen.android.util.ScreenUtil
import com.cytefen.android.ux.celldraw.CellStyleManager
import com.cytefen.android.ux.dialog.FloatingMessage
import com.cytefen.smsheet.HorizontalAlign
import com.cytefen.smsheet.SheetEditor
import com.cytefen.smsheet.VerticalAlign

/**
 * View ids of the field slots shown on a card.
 */
val cardFieldIds = arrayListOf(
    R.id.card_field_1,
    R.id.card_field_2,
    R.id.card_field_3,
    R.id.card_field_4,
    R.id.card_field_5,
    R.id.card_field_6,
    R.id.card_field_7,
    R.id.card_field_8,
    R.id.card_field_9
)

/**
 * Adapter used for populating lanes in the Board View with cards. Classes referenced:
 * * CellView
 * * DragItemAdapter
 */
class CardAdapter(
    private val floatingMessage: FloatingMessage,
    laneViewModel: LaneViewModel,
    private val _boardViewState: BoardState,
    private val _hyperlinkListener: CellHyperlinkListener,
    private val _onCardMenuClickListener: CardMenuClickListener,
    private val _cardMutationListener: BoardController.CardMutationListener,
    private val _addCardListener: (AddCardParams) -> Unit,
    private val _dismissCardMenus: () -> Unit,
    private val _showCardLockedToastIfNeeded: (RowId) -> Unit,
    private val _lane: Int,
    private val _cardMenuIsInTransition: () -> Boolean,
    private val _showPivotLockedMoveError: () -> Unit
) : DragItemAdapter<CardAdapterItem, CardAdapter.BaseCardViewHolder>(), BoardState.Listener {

    // Base text style handed to every CardView in onCreateViewHolder. It is built in
    // onAttachedToRecyclerView, so creating a holder before attachment would throw.
    lateinit var cellStyle: CellStyleManager.Style
    // Set on attachment. The BoardState callbacks check isInitialized before using it, while
    // notifyCardChangedByRowId and the card click handlers assume it is already set.
    lateinit var recyclerView: RecyclerView
    var laneViewModel: LaneViewModel = laneViewModel
        set(value) {
            field = value
            // Replacing the lane view model also replaces the item list, dropping null entries
            // from the new lane.
            itemList = value.filterNotNull().toMutableList()
        }

    // Cell views currently showing images or contacts, kept up to date by CardView.fillCellView.
    // The same set instance is passed to every card created by this adapter.
    private val imageCellViews: HashSet<CellView> = HashSet()

    // Forwards each loaded image id to every tracked cell view rather than looking up which view
    // needs it.
    private val bitmapCacheCallback = BitmapCache.LoadCallback { imageId, _, _, _ ->
        for (cellView in imageCellViews) {
            cellView.onImageLoaded(imageId)
        }
    }

    // Drag-start action for locked cards when the user is not owner or admin. A locked pivot gets
    // its own error; otherwise the generic card-locked message is shown.
    private val lockedCardCallback = createDragDelegate(_boardViewState) {
        if (_boardViewState.isCurrentPivotLocked) {
            _showPivotLockedMoveError()
        } else {
            floatingMessage.showActiveMessageWithTimeout(R.string.card_locked, 0)
        }
    }

    // Drag-start action for cards whose own cells or pivot cell cannot be edited.
    private val invalidCardCallback = createDragDelegate(_boardViewState) {
        floatingMessage.showActiveMessageWithTimeout(R.string.invalid_card_edit, 0)
    }

    // Drag-start action used when the whole board is not editable. It only selects the card,
    // through createDragDelegate.
    private val noDragCallback = createDragDelegate(_boardViewState) { }

    init {

        // Stable ids come from getUniqueItemId, which is the row id, so notifyCardChangedByRowId
        // can find a holder by row id.
        setHasStableIds(true)
        // Registered here and removed only in clear().
        _boardViewState.displayData.bitmapCache.addLoadCallback(bitmapCacheCallback)
        _boardViewState.addListener(this)
        // Copy the lane's items into a mutable list
        itemList = mutableListOf<CardAdapterItem>().apply { addAll(laneViewModel) }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView

        // The style is left-aligned, vertically centered, on a transparent background, with at
        // most 50 lines. Its font size comes from the card field value dimension. CardView derives
        // its title styles from it.
        cellStyle = CellStyleManager.Style.Builder().setTextAlignment(HorizontalAlign.LEFT, VerticalAlign.MIDDLE)
            .setFontSize(
                FontUtil.getServerFontSize(
                    recyclerView.context.theme,
                    recyclerView.context.resources,
                    R.dimen.card_field_value_font
                )
            )
            .setTextStyle(false, false, false, false, true)
            .setBackgroundColor(Color.TRANSPARENT)
            .setMaxLines(50)
            .build()
    }

    // Listener callbacks can arrive before the adapter is attached, hence the guard. Every bound
    // card is rebound because bind sets isSelected on both the old and the new selected card.
    override fun onSelectedCardChanged(oldSelectedCardRowId: RowId) {
        if (!::recyclerView.isInitialized) return

        // show the locked toast if needed
        if (_boardViewState.selectedCardRowId != NO_ROW_ID) {
            _showCardLockedToastIfNeeded(_boardViewState.selectedCardRowId)
        }
        notifyDataSetChanged()
    }

    // Only the previous and the new saving card are rebound. NO_ROW_ID on either side is skipped
    // by notifyCardChangedByRowId.
    override fun onSavingCardChanged(oldCardId: RowId, newCardId: RowId) {
        if (!::recyclerView.isInitialized) return

        notifyCardChangedByRowId(oldCardId)
        notifyCardChangedByRowId(newCardId)
    }

    // Looks up the holder by stable id, so a card with no attached view holder gets no
    // notification here and is refreshed when it is next bound.
    fun notifyCardChangedByRowId(cardRowId: RowId) {
        if (cardRowId != NO_ROW_ID) {
            recyclerView.findViewHolderForItemId(cardRowId.asLong())?.let {
                notifyItemChanged(it.bindingAdapterPosition)
            }
        }
    }

    // Card holders first get their listeners and this adapter, then the card data, then a
    // drag-start callback. The callback is chosen in priority order: read-only board, then a
    // locked card for a non-owner, then a non-editable card or pivot cell.
    override fun onBindViewHolder(holder: BaseCardViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val cardAdapterItem = itemList[position]

        if (cardAdapterItem.isCard()) {
            holder as CardViewHolder
            holder.cardMenuClickListener = _onCardMenuClickListener
            holder.dismissCardMenus = _dismissCardMenus
            holder.cardAdapter = this
            val cardViewModel = cardAdapterItem as CardViewModel
            holder.populateCard(cardViewModel, this)

            // When disabling dragging it's important to set a callback not null as it conditions
            // the onDragStart listener in the RecyclerView !
            if (!_boardViewState.isEditable) {
                holder.setDragStartCallback(noDragCallback)
            } else if (cardViewModel.isLocked(_boardViewState) && !cardViewModel.isOwnerOrAdmin) {
                holder.setDragStartCallback(lockedCardCallback)
            } else if (!cardViewModel.isEditable || !cardViewModel.isPivotCellEditable(_boardViewState)) {
                holder.setDragStartCallback(invalidCardCallback)
            }
        } else {
            val addCardParams = AddCardParams(
                laneViewModel.col.index,
                laneViewModel.valueIndex,
                ViewModelRowIndex(Int.MAX_VALUE),
                SheetEditor.RowInsertPolicy.SiblingAbove
            )
            (holder as AddCardViewHolder).bind(addCardParams)
            // Runs after bind, so for a formula pivot it overrides the VISIBLE that bind may have
            // set.
            holder.itemView.visibility =
                if (_boardViewState.currentPivotIsFormula) View.GONE else View.VISIBLE // We do not allow adding cards if pivot column is formula.
        }
    }

    // Returns one of three view types: the add-card entry, or a compact or expanded card as
    // BoardState reports for that row id. After a card's expansion is toggled, a rebind can
    // therefore switch its layout.
    override fun getItemViewType(position: Int): Int {
        if (!itemList[position].isCard()) {
            return LIST_TYPE_ADD_BUTTON
        } else return if (_boardViewState.isCompact(itemList[position].id)) {
            LIST_TYPE_COMPACT
        } else {
            LIST_TYPE_EXPANDED
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseCardViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == LIST_TYPE_ADD_BUTTON) {
            val addCardView = inflater.inflate(R.layout.card_add_button, parent, false)
            return AddCardViewHolder(addCardView)
        }

        // Both card layouts must have a CardView as their root, since the inflated view is cast.
        val cardView: CardView = if (viewType == LIST_TYPE_COMPACT) {
            inflater.inflate(R.layout.listitem_card_view_card_compact, parent, false) as CardView
        } else {
            inflater.inflate(R.layout.listitem_card_view_card_expanded, parent, false) as CardView
        }

        // init must come before bind, because CardView.bind reads the board state stored here.
        cardView.init(_boardViewState, cellStyle, imageCellViews, _hyperlinkListener)

        return CardViewHolder(cardView, _onCardMenuClickListener, _dismissCardMenus, _lane)
    }

    // Returns the row id as a long; these are the ids that findViewHolderForItemId searches.
    override fun getUniqueItemId(position: Int): Long {
        return mItemList[position].id.asLong()
    }

    /** Clear all image cell views(for ex. when switching between views).
     * This call MUST be made before the adapter is GCed, otherwise it will leak.
     */
    fun clear() {
        _boardViewState.displayData.bitmapCache.removeLoadCallback(bitmapCacheCallback)
        imageCellViews.clear()
    }

    fun selectCard(id: RowId) {
        // Only updates board state; any rebind comes through the BoardState listener callbacks.
        _boardViewState.selectedCardRowId = id
    }

    fun getToolbarTop(context: Context): Int {
        // Screen y where the card toolbar begins: window height minus toolbar height, e.g. 2000 -
        // 160 = 1840 px.
        return ScreenUtil.getCurrentWindowHeight(context) - context.resources.getDimensionPixelSize(R.dimen.card_toolbar_height)
    }

    // On every drag start, the callback first selects the dragged card, then runs the given
    // action, and then returns false. The view it receives must be a CardView.
    fun createDragDelegate(state: BoardState, function: () -> Unit): DragItemAdapter.DragStartCallback {
        return DragItemAdapter.DragStartCallback { v, _ ->
            // Select the dragged card as soon as the drag starts.
            val cardView = v as CardView
            state.selectedCardRowId = cardView.viewModel.id
            function()
            false
        }
    }

    inner class CardViewHolder(
        private val _cardView: CardView,
        var cardMenuClickListener: CardMenuClickListener,
        var dismissCardMenus: () -> Unit,
        private val _laneIndex: Int
    ) : BaseCardViewHolder(_cardView, R.id.card_view_layout) {

        /**
         * Computed once per holder, on the first menu click.
         */
        private val cardToolbarTop: Int by lazy {
            this@CardAdapter.getToolbarTop(_cardView.context)
        }
        /**
         * Both are set by populateCard, so any click arriving before the first bind would throw.
         */
        lateinit var cardAdapter: CardAdapter
        lateinit var cardViewModel: CardViewModel
        val isCard: Boolean = true

        init {

            // Performs the card actions without permission checks. The listener installed on the
            // card view below wraps each call in a read-only check.
            val cardClickListenerNullLogic = object : CardClickListener {
                override fun onAddSubtaskButtonClicked(parentViewModelIndex: ViewModelRowIndex) {
                    _cardMutationListener.onAddSubtask(parentViewModelIndex)
                }

                override fun onCardMenuClicked(card: View) {

                    // Scroll so that the card menu fits above the toolbar,
                    // without scrolling the whole card off-screen
                    val cardLocation = IntArray(2)
                    card.getLocationOnScreen(cardLocation)
                    // Bottom edge of the card on screen, which is compared against the toolbar
                    // top.
                    val cardMenuBottomY = cardLocation[1] + card.height

                    // Card offset within its parent list; negative when its top is scrolled above
                    // the list.
                    val currentScroll = card.y.toInt()

                    val cardMenuHeight = card.context.resources.getDimensionPixelSize(R.dimen.card_toolbar_height)

                    // Example: with an 1800 px list and a 250 px menu, a card taller than 1550 px,
                    // or one at y = -80, takes the first branch. Scrolling by y brings its top to
                    // the list's top edge (here by -80). Otherwise, a card whose bottom is at 1900
                    // with the toolbar top at 1840 scrolls by 60.
                    if (card.height > (card.parent as View).height - cardMenuHeight || (currentScroll < 0)) {
                        // card is too big to work with, or card not entirely on screen
                        // -> scroll by the card's offset
                        cardAdapter.recyclerView.scrollBy(0, currentScroll)
                    } else if (cardMenuBottomY > cardToolbarTop) {
                        // card menu is just slightly off-screen
                        // -> scroll so it fits
                        cardAdapter.recyclerView.scrollBy(0, cardMenuBottomY - cardToolbarTop)
                    } else {
                        // card menu is on screen
                        // -> do nothing
                        cardAdapter.recyclerView.scrollBy(0, 0)
                    }
                    // Runs after scrolling, with the card's row id.
                    cardMenuClickListener.onCardMenuClicked(cardViewModel.id)
                }

                override fun onEditSubtasksButtonClicked() {
                    dismissCardMenus()
                    // Passes the lane and adapter position so the listener can locate the card.
                    _cardMutationListener.onEditSubtasks(cardViewModel.id, _laneIndex, bindingAdapterPosition)
                    MetricsReporter.getInstance().reportScreen(MetricsScreen.CARD_SUBTASKS)
                }

                override fun onAttachmentsClicked() {
                    dismissCardMenus()
                    _cardMutationListener.onAttachmentsClicked(cardViewModel.viewModelIndex)
                }

                override fun onCommentsClicked() {
                    dismissCardMenus()
                    _cardMutationListener.onCommentsClicked(cardViewModel.viewModelIndex)
                }

                override fun onProofClicked(proofInfo: ProofInfo) {
                    dismissCardMenus()
                    val context = recyclerView.context
                    val intent: Intent = OpenProofActivity.getStartIntent(context, proofInfo)
                    context.startActivity(intent)
                }

                override fun onSubtaskDoubleClicked(rowId: RowId) {
                    _dismissCardMenus()
                    _cardMutationListener.onEditCard(rowId, true)
                }

                override fun onCheckboxToggled(row: Int, column: Int, checked: Boolean) {
                    dismissCardMenus()
                    // Row and column come from the card view; the lane and adapter position are
                    // added here.
                    _cardMutationListener.onCheckboxToggled(row, column, checked, _laneIndex, bindingAdapterPosition)
                }

                override fun onCannotBeModified() {
                    floatingMessage.showActiveMessageWithTimeout(R.string.gsm_cannot_be_modified, 0)
                }
            }

            // In a read-only board every callback is dropped, including the cannot-be-modified
            // message.
            _cardView.onCardClicked = object : CardClickListener {
                override fun onCardMenuClicked(card: View) {
                    if (!_boardViewState.readOnly) {
                        cardClickListenerNullLogic.onCardMenuClicked(card)
                    }
                }

                override fun onEditSubtasksButtonClicked() {
                    if (!_boardViewState.readOnly) {
                        cardClickListenerNullLogic.onEditSubtasksButtonClicked()
                    }
                }

                override fun onAddSubtaskButtonClicked(parentViewModelIndex: ViewModelRowIndex) {
                    if (!_boardViewState.readOnly) {
                        cardClickListenerNullLogic.onAddSubtaskButtonClicked(parentViewModelIndex)
                    }
                }

                override fun onAttachmentsClicked() {
                    if (!_boardViewState.readOnly) {
                        cardClickListenerNullLogic.onAttachmentsClicked()
                    }
                }

                override fun onCommentsClicked() {
                    if (!_boardViewState.readOnly) {
                        cardClickListenerNullLogic.onCommentsClicked()
                    }
                }

                override fun onProofClicked(proofInfo: ProofInfo) {
                    if (!_boardViewState.readOnly) {
                        cardClickListenerNullLogic.onProofClicked(proofInfo)
                    }
                }

                override fun onSubtaskDoubleClicked(rowId: RowId) {
                    if (!_boardViewState.readOnly) {
                        cardClickListenerNullLogic.onSubtaskDoubleClicked(rowId)
                    }
                }

                override fun onCheckboxToggled(row: Int, column: Int, checked: Boolean) {
                    if (!_boardViewState.readOnly) {
                        cardClickListenerNullLogic.onCheckboxToggled(row, column, checked)
                    }
                }

                override fun onCannotBeModified() {
                    if (!_boardViewState.readOnly) {
                        cardClickListenerNullLogic.onCannotBeModified()
                    }
                }
            }
        }

        /**
         * Consumes every tap. While a menu animates, taps are swallowed. A tap the card handles
         * itself, such as on a title hyperlink, stops here. Otherwise the card is selected, its
         * expansion is toggled and it is rebound.
         */
        override fun onItemClicked(e: MotionEvent): Boolean {
            if (_cardMenuIsInTransition()) {
                return true
            }
            // if clicked on a hyperlink, don't toggle expand
            if (isCard && _cardView.onSingleTap(e)) {
                return true
            }
            this@CardAdapter.selectCard(cardViewModel.id)

            if (_boardViewState.selectedCardRowId != cardViewModel.id) {
                dismissCardMenus()
            }
            MetricsEvents.makeUIAction(Action.CARD_INDEX_MANUALLY_EXPANDED_OR_COLLAPSED).report()

            // Rebinding by row id lets getItemViewType pick the other layout if isCompact now
            // reports differently.
            _boardViewState.toggleExpansion(cardViewModel.id)
            cardAdapter.notifyCardChangedByRowId(cardViewModel.id)
            return true
        }

        override fun onItemDoubleClicked(e: MotionEvent): Boolean {
            // if item has children, and the double tap was on the add subtask button,
            // propagate event to bubble down to AddSubtaskButton itself.
            if (isCard && _cardView.onItemDoubleClicked(e)) {
                return true
            }

            this@CardAdapter.selectCard(cardViewModel.id)
            _cardMutationListener.onEditCard(cardViewModel.id, false)
            return true
        }

        override fun onItemLongClicked(): Boolean {
            // Selection and menu dismissal happen before the base long-press handling.
            this@CardAdapter.selectCard(cardViewModel.id)
            dismissCardMenus()
            return super.onItemLongClicked()
        }

        fun populateCard(cardViewModel: CardViewModel, cardAdapter: CardAdapter) {
            this.cardViewModel = cardViewModel
            this.cardAdapter = cardAdapter
            _cardView.bind(cardViewModel)
        }
    }

    inner class AddCardViewHolder(addCardButton: View) : BaseCardViewHolder(addCardButton, 0) {

        private val disableOverlay: View = addCardButton.findViewById(R.id.disable_overlay)
        fun bind(addCardParams: AddCardParams) {

            // Shown only on an editable board at level -1 or 0; otherwise it is hidden and its
            // click listener removed. While visible, it is disabled behind an overlay if the board
            // is read-only or a card is being dragged.
            if (_boardViewState.isEditable && (_boardViewState.level == -1 || _boardViewState.level == 0)) {
                itemView.setOnClickListener { _addCardListener(addCardParams) }
                itemView.visibility = View.VISIBLE
                if (_boardViewState.readOnly || _boardViewState.draggingCardId != NO_ROW_ID) {
                    itemView.isEnabled = false
                    disableOverlay.visibility = View.VISIBLE
                } else {
                    itemView.isEnabled = true
                    disableOverlay.visibility = View.GONE
                }
            } else {
                itemView.setOnClickListener(null)
                itemView.visibility = View.GONE
            }
        }
    }

    abstract inner class BaseCardViewHolder(view: View, dragViewId: Int) : DragItemAdapter.ViewHolder(view, dragViewId)

    companion object {

        /**
         * View type values returned by getItemViewType and checked in onCreateViewHolder.
         */
        const val LIST_TYPE_EXPANDED = 0
        const val LIST_TYPE_COMPACT = 1
        const val LIST_TYPE_ADD_BUTTON = 2
    }
}
