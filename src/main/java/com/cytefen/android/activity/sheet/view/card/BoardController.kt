/*
 * Runs a sheet's card board screen. It builds the board layout and keeps a BoardState in step with
 * the view model's data. Card gestures and toolbar taps go through a CardStateMachine, whose
 * action handler turns them into host calls or sheet edits. Data flows in from
 * GridViewModel.currentData through BoardState.load on each reloadData, and settings the user
 * changes flow back out through boardStateListener to the host as UpdateCardSettingsParams. The
 * view-controller order matters: onCreate sets owner, createView builds state and the views, and
 * reloadData does nothing until createView has run. The start options and a restored board bundle
 * are applied on the first reload that finds pivots, then cleared.
 */
package com.cytefen.android.activity.sheet.view.card

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.cytefen.android.R
import com.cytefen.android.activity.attachment.AttachmentListActivity
import com.cytefen.android.activity.discussion.CommentThreadListActivity
import com.cytefen.android.activity.sheet.ActionItem
import com.cytefen.android.activity.sheet.CommonUiController
import com.cytefen.android.activity.sheet.CustomBottomSheetBehavior
import com.cytefen.android.activity.sheet.ExpandableToolbar
import com.cytefen.android.activity.sheet.GridActivity
import com.cytefen.android.activity.sheet.GridMessageListener
import com.cytefen.android.activity.sheet.GridToolbarBehavior
import com.cytefen.android.activity.sheet.ToolbarAdapter
import com.cytefen.android.activity.sheet.statemachine.CardStateMachine
import com.cytefen.android.activity.sheet.statemachine.CardStateMachineImpl
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel
import com.cytefen.android.activity.sheet.viewmodel.GridViewModelData
import com.cytefen.android.activity.sheet.viewmodel.SheetViewModel
import com.cytefen.android.activity.sheet.viewmodel.getGridRow
import com.cytefen.android.activity.sheet.viewmodel.getRowIndex
import com.cytefen.android.activity.sheet.viewmodel.index
import com.cytefen.android.activity.sheet.viewmodel.rowId
import com.cytefen.android.cellview.DisplayData
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.activity.CytefenActivityBase
import com.cytefen.android.framework.legacymvc.ActionBarState
import com.cytefen.android.framework.legacymvc.PersistentViewController
import com.cytefen.android.framework.legacymvc.ViewController
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenu
import com.cytefen.android.framework.legacymvc.WithActionBarController
import com.cytefen.android.framework.util.ExternalUriLauncher
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.model.AddCardParams
import com.cytefen.android.model.ColumnId
import com.cytefen.android.model.NO_ROW_ID
import com.cytefen.android.model.RowId
import com.cytefen.android.model.ViewModelRowIndex
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.model.remote.requests.LaneSpec
import com.cytefen.android.model.remote.requests.UpdateCardSettingsParams
import com.cytefen.android.util.prepareToolbarAssociatedDataForGrid
import com.cytefen.android.ux.dialog.FloatingMessage
import com.cytefen.smsheet.SheetEditor

/**
 * The card (kanban) view of a sheet: one lane per value of the "view by" column, with the
 * board's settings sheet and the selected card's toolbar. Card actions run through the card state
 * machine; what needs the screen (dialogs, editors, the server) goes to the host.
 */
class BoardController internal constructor(
    internal val _gridViewModel: GridViewModel,
    internal val _context: Context,
    private val _bitmapCache: BitmapCache,
    private val _externalUriLauncher: ExternalUriLauncher,
    private var _startRowId: Long?,
    private var _startLevel: Int?,
    private var _startColumnId: Long?,
    private val _settings: CardViewBehaviorSettings,
    private val _toolbarAdapter: ToolbarAdapter,
    private val _commonUiController: CommonUiController,
    private val _host: BoardHost
) : ViewController, ViewControllerWithMenu, WithActionBarController, PersistentViewController,
    ViewControllerSwitcherBase.Reloadable, GridActivity.GridViewModelController,
    GridActivity.ShowProgressController {

    /** What the board needs from the screen that shows it. */
    interface BoardHost {
        fun updateCardLane(laneSpec: LaneSpec, refreshGridListener: GridViewModel.RefreshGridListener)
        fun updateSheetSettings(params: UpdateCardSettingsParams, listener: GridViewModel.RefreshGridListener)
        fun onInvalidConfiguration()
        fun collapseSearchView(): Boolean
        fun onCardDragStarted()
        fun onCardDragEnded()
        fun checkIfUserActionValid(): Boolean
        fun openRequestUpdateScreen(rowIdx: Int)
        fun openSendCardScreen(rowIdx: Int)
        fun onSendCardLink(rowIdx: Int)
        /**
         * rowIdx is the state machine's target card index, and position is the slot among the
         * lane's other cards, as worked out by positionInLane.
         */
        fun onCardMoved(rowIdx: Int, targetLane: Int, position: Int, listener: SheetViewModel.RowOperationListener)
        fun openAddCardDialog(addCardParams: AddCardParams, isSubtask: Boolean)
        /**
         * The onOperationStarted passed by this controller forwards the delete to the card state
         * machine and then clears the selection.
         */
        fun openDeleteCardDialog(rowIdx: Int, cardDataIndex: Int, isSubtaskCard: Boolean, onOperationStarted: Runnable, listener: SheetViewModel.RowOperationListener)
        /**
         * The listener passed here wraps the settings sheet's listener, so the state machine hears
         * of the new column before the settings sheet does.
         */
        fun addSubtaskCheckboxColumn(listener: SubtaskCheckboxAddedListener, columnOperationListener: SheetViewModel.ColumnOperationListener)
        fun openCardEditDialog(cardDataIndex: Long, isSubtask: Boolean)
        fun openCardSubtaskListView(infoProvider: SubtaskListView.SubtaskInfoProvider, rowIndex: Int, laneIndex: Int)
    }

    interface SubtaskCheckboxAddedListener {
        fun onSubtaskCheckboxAdded()
    }

    /** Changes that the cards ask for. */
    interface CardMutationListener {
        fun onEditCard(rowId: RowId, isSubtask: Boolean)
        fun onDeleteCard(rowId: RowId, onOperationStarted: Runnable)
        fun onCheckboxToggled(row: Int, column: Int, checked: Boolean, lane: Int, cardIndex: Int)
        fun onAddSubtask(parentViewModelIndex: ViewModelRowIndex)
        fun onEditSubtasks(cardId: RowId, lane: Int, cardIndex: Int)
        fun onAttachmentsClicked(viewModelIndex: ViewModelRowIndex)
        fun onCommentsClicked(viewModelIndex: ViewModelRowIndex)
        fun onCardDragStarted()
        fun onCardDragEnded()
        /**
         * addAboveIndex is the view-model index of the card the moved card should land above;
         * positionInLane turns it into a slot in the lane.
         */
        fun onCardMoved(cardId: RowId, cardIndex: ViewModelRowIndex, lane: LaneIndex, addAboveIndex: ViewModelRowIndex)
    }

    /**
     * Set in onCreate. refreshViewModel, commitEdits, showError and the comment and attachment
     * screens all need it, so none of them may run before onCreate.
     */
    internal lateinit var owner: CytefenActivityBase
    /**
     * Built with its own dispatcher. The init block registers cardActionHandler, and that handler
     * is the path by which the machine's decisions come back as calls here.
     */
    internal val cardStateMachine: CardStateMachine = CardStateMachineImpl(MainCardRequestDispatcher())
    /**
     * Created in createView. reloadData and onDestroy check isInitialized on it, because either
     * can be called before any view exists.
     */
    internal lateinit var state: BoardState
    internal lateinit var boardView: BoardView
    private lateinit var toolbar: Toolbar
    private lateinit var floatingMessage: FloatingMessage
    private lateinit var cardToolbar: ExpandableToolbar
    private lateinit var cardToolbarBehavior: GridToolbarBehavior
    private lateinit var settingsToolbar: BoardSettingsToolbarController
    private var progressBar: View? = null
    private var updateStateListener: GridViewModel.DefaultGridUpdateStateListener? = null
    /**
     * Kept from onRestoreInstanceState until the next reloadData restores it into boardView, then
     * cleared so it is applied only once.
     */
    private var savedBoardState: Bundle? = null
    /**
     * Handed from onDeleteCard to promptForDeleteCard. It is taken and cleared when the prompt
     * opens, so a later toolbar delete, which sets none, never runs a callback left over from an
     * earlier card.
     */
    private var pendingDeleteStarted: Runnable? = null
    /**
     * Throws if the view model has no current data, so every member that reads it assumes data is
     * loaded.
     */
    private val data: GridViewModelData
        get() = _gridViewModel.currentData!!

    /**
     * The state machine calls these once it lets an action go ahead. They turn the action into
     * host calls or direct grid edits.
     */
    private val cardActionHandler = object : CardStateMachine.CardActionHandler {
        override fun refresh() = refreshViewModel()

        override fun moveCard(cardId: Long, targetCardIndex: Int, lane: Int, addAboveTargetViewModelIndex: Int) {
            _host.onCardMoved(targetCardIndex, lane, positionInLane(lane, RowId(cardId), addAboveTargetViewModelIndex),
                MoveCardRowListener(this@BoardController, RowId(cardId)))
        }

        // Reads the current selection, so callers must select the card first. onDeleteCard does
        // this, and the toolbar path requires a selection. The card's own callback runs only after
        // the state machine has taken the delete and the selection is cleared.
        override fun promptForDeleteCard() {
            val rowId = state.selectedCardRowId
            val rowIndex = data.getRowIndex(rowId).asInt()
            val hasSubtasks = state.board.hasSubtasks(ViewModelRowIndex(rowIndex))
            val onStarted = pendingDeleteStarted
            pendingDeleteStarted = null
            _host.openDeleteCardDialog(rowIndex, rowIndex, hasSubtasks, Runnable {
                cardStateMachine.onDeleteCard(rowId.asLong(), Runnable {
                    state.selectedCardRowId = NO_ROW_ID
                    onStarted?.run()
                })
            }, DeleteCardRowListener(this@BoardController))
        }

        // Marks the card as saving, then takes edit mode with a 2000 ms timeout. If edit mode
        // can't be had, the commit listener gets a failure at once and the sheet is not touched.
        override fun updateCard(cardId: Long, newValue: Boolean, lane: Int, cardIndex: Int, rowViewModelIndex: Int, columnViewModelIndex: Int) {
            state.savingCardRowId = RowId(cardId)
            val listener = UpdateCardCommitListener(this@BoardController, lane, cardIndex, ViewModelRowIndex(rowViewModelIndex))
            if (!_gridViewModel.enterEditMode(EDIT_TIMEOUT_MS)) {
                listener.onFailure(IllegalStateException("the sheet is busy"))
                return
            }
            val editContext = _gridViewModel.editContext
            // The row is chosen before the cell, so that cellEditor refers to that row and column
            // when the value is set and applied. The commit then goes through owner.
            editContext.editRow(rowViewModelIndex)
            editContext.editCell(columnViewModelIndex)
            editContext.cellEditor.setBoolean(newValue)
            editContext.cellEditor.applyChangeToSheet()
            _gridViewModel.commitEdits(owner, listener)
        }

        override fun startDragCard() = _host.onCardDragStarted()

        // Makes the grid's subtask checkbox column the board's checkbox column once the state
        // machine reports the column was added.
        override fun subtaskCheckboxAdded() {
            state.changeSelectedSubtaskCheckbox(state.board.gridSubTaskCheckboxColumnId)
        }
    }

    private val cardMutationListener: CardMutationListener = object : CardMutationListener {
        // Subtask edits open even when the host rejects the user action; card edits need the
        // host's check to pass.
        override fun onEditCard(rowId: RowId, isSubtask: Boolean) {
            if (_host.checkIfUserActionValid() || isSubtask) {
                _host.openCardEditDialog(rowId.asLong(), isSubtask)
            }
        }

        // The selection is set first because promptForDeleteCard reads state.selectedCardRowId,
        // not the id passed here.
        override fun onDeleteCard(rowId: RowId, onOperationStarted: Runnable) {
            state.selectedCardRowId = rowId
            pendingDeleteStarted = onOperationStarted
            cardStateMachine.promptForDeleteCard()
        }

        override fun onCheckboxToggled(row: Int, column: Int, checked: Boolean, lane: Int, cardIndex: Int) {
            // A toggle on a row the current data no longer holds is dropped.
            val rowId = data.getGridRow(ViewModelRowIndex(row))?.rowId ?: return
            cardStateMachine.onUpdateCard(rowId.asLong(), checked, lane, cardIndex, row, column)
        }

        override fun onAddSubtask(parentViewModelIndex: ViewModelRowIndex) {
            // The new subtask is inserted as a child of the parent row, using the pivot column's
            // index.
            val params = AddCardParams(state.board.getColumn(state.pivotColumnId).index, -1, parentViewModelIndex,
                SheetEditor.RowInsertPolicy.AddChild)
            _host.openAddCardDialog(params, true)
        }

        override fun onEditSubtasks(cardId: RowId, lane: Int, cardIndex: Int) {
            val board = state.board
            // The provider reads state and data through getters, so every read of subtasks
            // recomputes from the current data. The board is captured once, when the view opens.
            _host.openCardSubtaskListView(object : SubtaskListView.SubtaskInfoProvider {
                override val boardState: BoardState get() = state
                override val cardMutationListener: CardMutationListener get() = this@BoardController.cardMutationListener
                override val boardProvider: BoardProvider get() = board
                override fun refresh() = reloadData()
                override val subtasks: List<CardViewModel>
                    get() = board.getSubtasks(data.getRowIndex(cardId))
            }, lane, cardIndex)
        }

        override fun onAttachmentsClicked(viewModelIndex: ViewModelRowIndex) {
            MetricsEvents.makeUIAction(Action.CARD_TOOLBAR_VIEW_ATTACHMENTS_TAPPED).report()
            showAttachments(viewModelIndex)
        }

        override fun onCommentsClicked(viewModelIndex: ViewModelRowIndex) {
            MetricsEvents.makeUIAction(Action.CARD_TOOLBAR_VIEW_COMMENTS_TAPPED).report()
            showConversations(viewModelIndex)
        }

        override fun onCardDragStarted() {
            // The dragged id is copied from the selection, so the card must already be selected
            // when a drag starts. The host hears of the start only through the state machine's
            // startDragCard.
            state.draggingCardId = state.selectedCardRowId
            cardStateMachine.onStartDragCard()
        }

        override fun onCardDragEnded() {
            // Drag end clears the id and tells both the state machine and the host directly.
            state.draggingCardId = NO_ROW_ID
            cardStateMachine.onDragCardEnd()
            _host.onCardDragEnded()
        }

        override fun onCardMoved(cardId: RowId, cardIndex: ViewModelRowIndex, lane: LaneIndex, addAboveIndex: ViewModelRowIndex) {
            // Unwraps the typed indices into raw ints for the state machine, which hands them back
            // through cardActionHandler.moveCard.
            cardStateMachine.onMoveCard(cardId.asLong(), cardIndex.asInt(), lane.toInt(), addAboveIndex.asInt())
        }
    }

    /**
     * Each settings change sends the full settings set through saveSettings. reloadData detaches
     * this listener while it loads, so loading doesn't send the settings back.
     */
    private val boardStateListener = object : BoardState.Listener {
        override fun onPivotColumnIdChanged(pivotColumnId: ColumnId) = saveSettings()
        override fun onCompactModeToggled(isCompact: Boolean) = saveSettings()
        override fun onDisplayFieldsChanged() = saveSettings()
        override fun onLevelChanged(level: Int) = saveSettings()
        override fun onSubtaskCheckboxColumnChanged(columnId: ColumnId) = saveSettings()
        override fun onCalculatedValueConfigChanged(columnId: ColumnId, function: Int?) = saveSettings()

        override fun onLaneCollapsed(canonicalLaneName: String, isCollapsed: Boolean) {
            // A lane collapse is saved as a lane spec under the current pivot column, and
            // refreshes without rebuilding the board.
            _host.updateCardLane(LaneSpec(state.pivotColumnId, canonicalLaneName, isCollapsed), RefreshListener(false))
        }

        override fun onSelectedCardChanged(oldSelectedCardRowId: RowId) {
            val selected = state.selectedCardRowId
            // An empty selection hides the card toolbar; any other selection shows it for that
            // card.
            if (selected == NO_ROW_ID) {
                hideCardToolbar()
            } else {
                showCardToolbar(selected)
            }
        }
    }

    /** Refreshes after a settings or lane change; a settings change may need the board rebuilt. */
    private inner class RefreshListener(private val reload: Boolean) : GridViewModel.RefreshGridListener {
        override fun onShowProgress() = showLoadProgress()
        override fun onClearProgress() = clearLoadProgress()
        /**
         * The state machine is told first, and only then is the board rebuilt, when this listener
         * was made with reload set.
         */
        override fun onSuccess() {
            cardStateMachine.handleRefreshResponseOk()
            if (reload) {
                reloadData()
            }
        }

        override fun onGridNotFound() = cardStateMachine.handleRefreshResponseFailure()
        override fun onFailure(ex: Throwable?) = cardStateMachine.handleRefreshResponseFailure()
    }

    /**
     * Registered at construction and removed in onDestroy.
     */
    init {
        cardStateMachine.addActionHandler(cardActionHandler)
    }

    override fun onCreate(activity: CytefenActivity, host: ViewControllerHost) {
        // The cast throws if the hosting activity is not a CytefenActivityBase.
        owner = activity as CytefenActivityBase
        host.invalidateActionBar()
    }

    override fun createView(container: ViewGroup): View {
        val view = LayoutInflater.from(container.context).inflate(R.layout.board_controller_layout, container, false)
        toolbar = view.findViewById(R.id.toolbar)
        floatingMessage = view.findViewById(R.id.floating_message)
        progressBar = view.findViewById(R.id.refreshing_progress_bar)
        // The state is built from the current data's board provider, so data must exist before the
        // view is created. It has to exist before the settings toolbar and boardView.init, which
        // both take it.
        state = BoardState(DisplayData(_context, _bitmapCache), data.boardProvider)
        state.addListener(boardStateListener)

        cardToolbar = view.findViewById(R.id.grid_toolbar)
        // The cast requires the layout to give the card toolbar a GridToolbarBehavior.
        cardToolbarBehavior = CustomBottomSheetBehavior.from<View>(cardToolbar) as GridToolbarBehavior
        cardToolbarBehavior.setBottomSheetCallback(BottomSheetStateCallback(cardToolbar, this, cardToolbarBehavior))
        cardToolbar.setToolbarContents(null, _toolbarAdapter, null, R.string.toolbar_root_content_description)
        cardToolbar.onItemClickListener = object : ExpandableToolbar.ItemClickListener {
            override fun onItemClick(view: View, item: ActionItem) = onToolbarItem(item)
        }

        settingsToolbar = BoardSettingsToolbarController(view as ViewGroup, state, object : BoardSettingsToolbarController.Host {
            override fun toast(msg: String) = Toast.makeText(_context, msg, Toast.LENGTH_SHORT).show()
            override fun addCheckboxField(listener: SubtaskCheckboxAddedListener) {
                _host.addSubtaskCheckboxColumn(object : SubtaskCheckboxAddedListener {
                    override fun onSubtaskCheckboxAdded() {
                        cardStateMachine.onSubtaskCheckboxAdded()
                        listener.onSubtaskCheckboxAdded()
                    }
                }, SubtaskCheckboxAddedColumnListener(this@BoardController))
            }

            override fun updateSettingsTooltip(isShowing: Boolean) {
            }
        })

        boardView = view.findViewById(R.id.board_view)
        val fabAddCard = view.findViewById<View>(R.id.fab_add_card)
        // The card menu only selects the card; the toolbar then appears through
        // boardStateListener.onSelectedCardChanged.
        boardView.init(state, _settings, floatingMessage, fabAddCard, _externalUriLauncher,
            object : CardMenuClickListener {
                override fun onCardMenuClicked(rowId: RowId) {
                    state.selectedCardRowId = rowId
                }
            },
            cardMutationListener,
            { params -> _host.openAddCardDialog(params, false) },
            { hideCardToolbar() },
            { rowId -> showCardLockedToastIfNeeded(rowId) },
            { false },
            { floatingMessage.showActiveMessageWithTimeout(R.string.card_locked, 0) })
        view.findViewById<View>(R.id.fab_view_settings).setOnClickListener { settingsToolbar.show() }
        fabAddCard.setOnClickListener {
            // Does nothing when the selected lane index is outside the current lanes.
            val lane = state.lanes.getOrNull(boardView.selectedLaneIndex.toInt()) ?: return@setOnClickListener
            _host.openAddCardDialog(AddCardParams(lane.col.index, lane.valueIndex,
                ViewModelRowIndex(Int.MAX_VALUE), SheetEditor.RowInsertPolicy.SiblingAbove), false)
        }

        // Shows the view model's update messages in the floating message. It is kept so onDestroy
        // can remove it.
        val listener = GridViewModel.DefaultGridUpdateStateListener(GridMessageListener(floatingMessage, false))
        updateStateListener = listener
        _gridViewModel.addUpdateStateListener(listener)
        return view
    }

    override fun onStart() {
        reloadData()
    }

    override fun getToolbar(): Toolbar = toolbar

    /** Loads the board from the view model's current data, applying the start options once. */
    override fun reloadData() {
        if (!::state.isInitialized) {
            return
        }
        // From here on data must be present, since data throws without it.
        val board = data.boardProvider
        // Loading the board's own settings (and the start options) is no change to send back.
        state.removeListener(boardStateListener)
        state.load(board)
        // With no pivots the listener is put back and the host is told. The start options stay
        // set, so they are tried again on the next reload.
        if (board.pivots.isEmpty()) {
            state.addListener(boardStateListener)
            _host.onInvalidConfiguration()
            return
        }
        // The start options are applied while the listener is detached, so they are not saved as
        // new settings; validateConfig runs after them.
        _startColumnId?.let { state.setViewBy(ColumnId(it)) }
        _startLevel?.let { state.setLevel(it, board) }
        state.validateConfig()
        state.addListener(boardStateListener)
        boardView.notifyDataSetChanged()
        // Restored after notifyDataSetChanged, so the board view already has its lanes when its
        // saved state comes back.
        savedBoardState?.let { boardView.restoreState(it) }
        savedBoardState = null
        // Set after the listener is attached again, so this selection reaches boardStateListener
        // like a user's selection.
        _startRowId?.let {
            state.selectedCardRowId = RowId(it)
            boardView.scrollToCard(RowId(it))
        }
        // Cleared so the start options apply only on the first reload that finds pivots.
        _startColumnId = null
        _startLevel = null
        _startRowId = null
        // The state machine hears that loading finished and that the refresh succeeded, even when
        // no server refresh took place.
        cardStateMachine.handleLoadComplete()
        cardStateMachine.handleRefreshResponseOk()
    }

    override fun onDataChanged(reloaded: Boolean, viewVersionBeforeUpdate: Long, changes: com.cytefen.android.framework.sheetengine.events.GridEventSheetChanges?) {
        // Any change, whatever its kind, rebuilds the whole board from the current data.
        reloadData()
    }

    override fun canUpdateSheet(): Boolean = cardStateMachine.canPerformEditOperation

    override fun onShowLoadProgress() = showLoadProgress()

    override fun onClearLoadProgress() = clearLoadProgress()

    override fun showLoadProgress() {
        progressBar?.visibility = View.VISIBLE
    }

    override fun clearLoadProgress() {
        progressBar?.visibility = View.GONE
    }

    internal fun refreshViewModel() {
        // Uses a reloading RefreshListener, so a successful refresh also rebuilds the board.
        _gridViewModel.refreshGrid(owner, null, true, null, RefreshListener(true))
    }

    internal fun showError(message: String) {
        // Dismissing the alert triggers a fresh refresh.
        owner.errorAlert(message) { refreshViewModel() }
    }

    /**
     * Sends every board setting, not only the one that changed, and rebuilds the board once the
     * server accepts them.
     */
    private fun saveSettings() {
        val params = UpdateCardSettingsParams(
            state.pivotColumnId.asLong,
            state.fieldsToDisplay.map { it.asLong },
            state.subtaskCheckboxId.asLong,
            if (state.isCompact) UpdateCardSettingsParams.ViewMode.COMPACT else UpdateCardSettingsParams.ViewMode.FULL,
            state.level,
            state.calculatedValueColumn?.columnId,
            state.calculatedValueFunction)
        _host.updateSheetSettings(params, RefreshListener(true))
    }

    /**
     * The place in the lane before the card at addAboveIndex: its index among the lane's other
     * cards, or the lane's end when there is no such card.
     */
    private fun positionInLane(lane: Int, movedCard: RowId, addAboveIndex: Int): Int {
        // The moved card is left out so its old place doesn't count. Example: lane [A vm 3, B vm
        // 5, C vm 8], B moved above C (8), gives filtered [A, C], so the result is 1. An index not
        // found gives 2, the end. A lane index out of range gives 0.
        val cards = state.lanes.getOrNull(lane)?.filter { it.isCard() && it.id != movedCard } ?: return 0
        val position = cards.indexOfFirst { it.viewModelIndex.asInt() == addAboveIndex }
        return if (position < 0) cards.size else position
    }

    private fun showCardLockedToastIfNeeded(rowId: RowId) {
        val index = data.getRowIndex(rowId)
        // Searches every lane for a card whose view-model index matches the row. Rows with no card
        // on the board show nothing.
        val card = state.lanes.asSequence().flatten().filterIsInstance<CardViewModel>().firstOrNull { it.viewModelIndex == index }
        if (card != null && card.isLocked(state) && !card.isOwnerOrAdmin) {
            floatingMessage.showActiveMessageWithTimeout(R.string.card_locked, 0)
        }
    }

    private fun showCardToolbar(rowId: RowId) {
        // Does nothing before createView has run, or with no selection.
        if (!::cardToolbar.isInitialized || rowId == NO_ROW_ID) {
            return
        }
        // Its items read the card's counts and whether its row can be edited, as the grid's toolbar does.
        cardToolbar.prepareToolbarAssociatedDataForGrid(rowId.asLong(), _gridViewModel)
        // The lambda is kept by the toolbar and reads the grid each time it is called, not once
        // here.
        cardToolbar.setRowEditable { _gridViewModel.grid.isRowEditable(rowId.asLong()) }
        cardToolbar.visibility = View.VISIBLE
        // Opens to the collapsed state, not expanded.
        cardToolbarBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
    }

    /**
     * Returns true only when it starts hiding a visible toolbar, which lets onBackPressed treat
     * the press as used.
     */
    private fun hideCardToolbar(): Boolean {
        if (!::cardToolbar.isInitialized || cardToolbar.visibility != View.VISIBLE) {
            return false
        }
        cardToolbarBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
        return true
    }

    private fun onToolbarItem(item: ActionItem) {
        val rowId = state.selectedCardRowId
        // Every toolbar action needs a selected card and the host's approval.
        if (rowId == NO_ROW_ID || !_host.checkIfUserActionValid()) {
            return
        }
        val rowIndex = data.getRowIndex(rowId).asInt()
        when (item) {
            ActionItem.CARD_TOOLBAR_EDIT_ROW -> {
                MetricsEvents.makeUIAction(Action.CARD_TOOLBAR_EDIT_ROW_TAPPED).report()
                _host.openCardEditDialog(rowId.asLong(), false)
            }
            ActionItem.CARD_TOOLBAR_UPDATE_REQUEST -> {
                MetricsEvents.makeUIAction(Action.CARD_TOOLBAR_REQUEST_UPDATE_TAPPED).report()
                _host.openRequestUpdateScreen(rowIndex)
            }
            ActionItem.CARD_TOOLBAR_SEND_ROW -> {
                MetricsEvents.makeUIAction(Action.CARD_TOOLBAR_SEND_ROW_TAPPED).report()
                _host.openSendCardScreen(rowIndex)
            }
            ActionItem.CARD_TOOLBAR_SEND_ROW_LINK -> {
                MetricsEvents.makeUIAction(Action.CARD_TOOLBAR_SEND_ROW_LINK_TAPPED).report()
                _host.onSendCardLink(rowIndex)
            }
            ActionItem.CARD_TOOLBAR_DELETE -> {
                MetricsEvents.makeUIAction(Action.CARD_TOOLBAR_DELETE_ROW_TAPPED).report()
                cardStateMachine.promptForDeleteCard()
            }
            // Viewing the count and adding both open the same conversation screen; only the
            // reported metric differs.
            ActionItem.CARD_TOOLBAR_COMMENT_COUNT, ActionItem.CARD_TOOLBAR_ADD_COMMENT -> {
                MetricsEvents.makeUIAction(if (item == ActionItem.CARD_TOOLBAR_ADD_COMMENT) Action.CARD_TOOLBAR_ADD_COMMENTS_TAPPED else Action.CARD_TOOLBAR_VIEW_COMMENTS_TAPPED).report()
                showConversations(ViewModelRowIndex(rowIndex))
            }
            ActionItem.CARD_TOOLBAR_ATTACHMENT_COUNT, ActionItem.CARD_TOOLBAR_ADD_ATTACHMENT -> {
                MetricsEvents.makeUIAction(if (item == ActionItem.CARD_TOOLBAR_ADD_ATTACHMENT) Action.CARD_TOOLBAR_ADD_ATTACHMENTS_TAPPED else Action.CARD_TOOLBAR_VIEW_ATTACHMENTS_TAPPED).report()
                showAttachments(ViewModelRowIndex(rowIndex))
            }
            else -> {}
        }
    }

    override fun onBackPressed(): Boolean =
        settingsToolbar.onBackPressed() || hideCardToolbar() || _host.collapseSearchView()

    override fun onActionBarUpdate(): ActionBarState = ActionBarState.Builder()
        .showUpEnabled(true)
        .showTitleEnabled(true)
        .create()

    override fun onCreateOptionsMenu(menu: Menu): Boolean = false

    override fun onPrepareOptionsMenu(menu: Menu): Boolean = false

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_refresh) {
            // Goes through the state machine, which calls back cardActionHandler.refresh, and from
            // there refreshViewModel, when it allows a refresh.
            cardStateMachine.refresh()
            return true
        }
        return false
    }

    /** A card's conversations or attachments changed (result 2): the sheet is loaded again. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request code or result is ignored.
        if ((requestCode == CONVERSATIONS_REQUEST || requestCode == ATTACHMENTS_REQUEST) && resultCode == 2) {
            _gridViewModel.reloadData(owner)
        }
    }

    private fun showConversations(index: ViewModelRowIndex) {
        // A row missing from the data opens nothing. A missing locator throws, because of the !!
        // operator.
        val row = data.getGridRow(index) ?: return
        CommentThreadListActivity.startForResultForRow(owner, row.getLocator(_gridViewModel)!!, CONVERSATIONS_REQUEST)
    }

    private fun showAttachments(index: ViewModelRowIndex) {
        val row = data.getGridRow(index) ?: return
        AttachmentListActivity.startForResult(owner, row.getLocator(_gridViewModel)!!, ATTACHMENTS_REQUEST)
    }

    override fun getPersistenceId(): String = PERSISTENCE_ID

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        // The board view's state is saved only if createView has run.
        cardStateMachine.onSaveInstanceState(savedInstanceState)
        if (::boardView.isInitialized) {
            boardView.saveState(savedInstanceState)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        cardStateMachine.onRestoreInstanceState(savedInstanceState)
        // The bundle is not applied here; reloadData restores it into the board view once the
        // lanes exist.
        savedBoardState = savedInstanceState
    }

    override fun onDestroy(isFinishing: Boolean) {
        // Undoes the registrations made in init and createView, checking the lateinit fields that
        // may never have been set.
        cardStateMachine.removeActionHandler(cardActionHandler)
        updateStateListener?.let { _gridViewModel.removeUpdateStateListener(it) }
        if (::state.isInitialized) {
            state.removeListener(boardStateListener)
        }
        if (::boardView.isInitialized) {
            boardView.clear()
        }
    }

    private companion object {
        /**
         * EDIT_TIMEOUT_MS is passed to enterEditMode. The two request codes are matched in
         * onActivityResult.
         */
        const val EDIT_TIMEOUT_MS = 2000L
        const val CONVERSATIONS_REQUEST = 501
        const val ATTACHMENTS_REQUEST = 502
        const val PERSISTENCE_ID = "BoardController"
    }
}
/**
 * Runs action once, on the next layout change of this view, and does not post to the message
 * queue.
 */
inline fun View.postUntilLayout(crossinline action: () -> Unit) {
    addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            v: View?,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            // The listener is removed before action runs, so a layout that action itself triggers
            // can't run it again.
            this@postUntilLayout.removeOnLayoutChangeListener(this)
            action.invoke()
        }
    })
}

/**
 * True while the view is shown (VISIBLE), false when INVISIBLE or GONE.
 */
internal fun View.isVisible(): Boolean = visibility == View.VISIBLE
