package com.cytefen.android.activity.sheet.view.grid

import android.graphics.PointF
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Filter

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.cytefen.android.R
import com.cytefen.android.activity.sheet.statemachine.GridStateMachine
import com.cytefen.android.activity.sheet.view.GridDropdownView
import com.cytefen.android.activity.sheet.viewmodel.EditContext
import com.cytefen.android.activity.sheet.viewmodel.GridViewModelData
import com.cytefen.android.contacts.model.ContactInfo
import com.cytefen.android.dropdownpicker.ContactListSettings
import com.cytefen.android.dropdownpicker.ContactsDropdownAdapter
import com.cytefen.android.dropdownpicker.OnContactSelectListener
import com.cytefen.android.dropdownpicker.OnOptionSelectListener
import com.cytefen.android.dropdownpicker.StringAndSymbolDropdownAdapter
import com.cytefen.android.framework.activity.CytefenActivityBase
import com.cytefen.android.framework.model.CellValue
import com.cytefen.android.framework.model.ParsedContacts
import com.cytefen.android.framework.model.ParsedMultiFreeList
import com.cytefen.android.framework.providers.UserSettingsProvider
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.Label
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.model.CellEditor
import com.cytefen.android.repositories.contacts.ContactsRepository
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository
import com.cytefen.android.util.ContactUtil
import com.cytefen.android.util.ScreenUtil
import com.cytefen.android.util.StringUtil
import com.cytefen.smsheet.ColumnType
import com.cytefen.smsheet.Contact
import com.cytefen.smsheet.ContactListOptions

/**
 * Business logic specific to the dropdown picker within the grid.
 *
 * The dropdown picker view is in the activity that hosts the grid, which is why this
 * holder needs locator and grid data source events to understand how to manipulate
 * the dropdown holder view and how to know about other grid state.
 */
class GridDropdownHolder {

    // Grid data source, supports pixel dimension functions for grid measurements
    interface GridDataSource {

        val cellEditor : CellEditor?
        val gridContentLeft : Int
        val gridContentTop : Int
        val gridContentScrollX : Int
        val gridContentScrollY : Int
        val gridViewTotalWidth : Int
    }

    /**
     * Locator provides events for updating the grid when dropdown position changes
     */
    interface Locator {
        fun ensureSelectionVisible()
    }

    private val _gridDropdownView : GridDropdownView
    private val _gridDropdownViewFrame : View
    private val _gridStateMachine : GridStateMachine
    private val _gridDataSource: GridDataSource
    private val _bitmapCache : BitmapCache
    private val _userSettingsProvider : UserSettingsProvider
    private val _contactsRepository : ContactsRepository
    private val _contactsSearchRepository: ContactsSearchRepository
    private val _locator: Locator

    // configuration parameters derived from resources
    val horizontalPadding: Int
        get() = verticalPadding
    val verticalPadding: Int
    private val rowHeaderWidth: Int
    private val elevation: Int
    private val maxWidth: Int
    private val maxHeightEditMode: Int
    private val maxHeightSelectMode: Int

    // state variables for tracking model and alignment-relevant features during the current binding
    private var model: GridViewModelData? = null
    private var currentCellEditor: CellEditor? = null
    private var drawScale: DrawScale? = null
    private var logicalGridWidth: Float = 0f
    /**
     * These are unscaled grid coordinates, the cell's left edge and bottom, and they are scaled
     * only in setPosition.
     */
    private val logicalCellLeftBottom = PointF()

    // forces a position update on the next layout pass even if the bounds did not change
    private var forceUpdateOnLayout = false

    // state variables for capturing the types of data display desired for display/filtering
    private var shouldBeShown = false // the dropdown is requested to be shown
    private var temporarilyHidden = false // the dropdown is hidden without changing shouldBeShown
    private var shouldFilter = false // if filter should be applied after set up
    private var inEditMode = false // cell picker mode -- edit or select
    private var hasPreferredContacts = false
    private var isMultiValue = false

    // adapters for the current cell type; at most one of them is set at a time
    private var stringAdapter: StringAndSymbolDropdownAdapter? = null
    var contactsAdapter: ContactsDropdownAdapter? = null
        private set
    private var stringAdapterDataObserver: RecyclerView.AdapterDataObserver? = null
    private var contactsAdapterDataObserver: RecyclerView.AdapterDataObserver? = null

    // values currently selected in the cell
    private val selectedContacts = ArrayList<Contact>()
    private val selectedOptions = ArrayList<String>()

    private val cellEditor: CellEditor?
        get() = _gridDataSource.cellEditor

    /**
     * False when no cell is being edited.
     */
    private val isContactList: Boolean
        get() {
            val cellEditor = this.cellEditor
            if (cellEditor != null) {
                val cellType = getColumnViewModel(cellEditor).cellType
                return cellType == ColumnType.CellType.CONTACT_LIST
            }
            return false
        }

    // Listener for cell value changes -- update filter list or clear if a cell change event outside the picker occurs
    private val editListener = object : CellEditor.EditListener {
        override fun onParse(cellEditor: CellEditor) {
            // A parse refilters by the new text, while a revert only refreshes the selection and
            // resets the filter.
            this@GridDropdownHolder.update(true)
        }

        override fun onRevertCellChange(cellEditor: CellEditor) {
            this@GridDropdownHolder.update(false)
        }
    }

    // Listener for state change originating from the state machine --  shows/hides the dropdown
    private val pickerStateChangeListener = object : GridStateMachine.OnPickerStateChangeListener {
        override fun onPickerStateChange(pickerState: GridStateMachine.OnPickerStateChangeListener.PickerState, isInEditMode: Boolean) {
            if (pickerState === GridStateMachine.OnPickerStateChangeListener.PickerState.HIDE) {
                this@GridDropdownHolder.hide()
            } else {
                val isFiltered = pickerState === GridStateMachine.OnPickerStateChangeListener.PickerState.SHOW_FILTERED
                this@GridDropdownHolder.show(isInEditMode, isFiltered)
            }
        }
    }

    // Listener for user selections from the dropdown -- notifies state machine of selections
    private val onOptionSelectListener = OnOptionSelectListener { index ->
        MetricsEvents.makeUIAction(Action.DROPDOWN_PICKER_ITEM_SELECTED).report()
        val cellEditor = this.cellEditor
        if (cellEditor != null) {
            val columnViewModel = getColumnViewModel(cellEditor)
            if (this@GridDropdownHolder.isMultiValue) { // 2) multi-select (no verification)
                // Prefers the committed multi-value list, then parsed tokens, then an empty list,
                // so toggling always has a list to work on.
                var selectedValues = CellValue.getMultiFreeList(cellEditor.cellValue)?.toMutableList()
                if (selectedValues == null) {
                    selectedValues = CellValue.getParsedMultiFreeList(cellEditor.cellValue)?.tokens?.toMutableList()
                }
                if (selectedValues == null) {
                    selectedValues = ArrayList()
                }
                val pickListOptions = columnViewModel.getOptions()

                // index is a position in the column's full option list, so the adapter's indices
                // must line up with getOptions(). This throws if the column has no options.
                val item = pickListOptions!![index]

                if (selectedValues.contains(item)) {
                    selectedValues.remove(item)
                } else {
                    selectedValues.add(item)
                }
                stringAdapter?.notifyDataSetChanged()

                if (selectedValues.isNotEmpty()) {
                    // It's possible if the user toggled adding then deleting that the built up list is now empty...
                    // Parse input if that's the case.
                    cellEditor.setParsedMultiFreeList(ParsedMultiFreeList(columnViewModel.getOptions(), selectedValues.toTypedArray(), null))
                } else {
                    cellEditor.parseInput("")
                }
                // Multi-select reports the whole cell text and leaves the picker open for further
                // picks.
                _gridStateMachine.valueChanged(cellEditor.editText)
            } else {  // 1) single-select (no verification)
                val presentModelItem = columnViewModel.getDropdownIndex(CellValue.getMessage(cellEditor.cellValue), cellEditor.editText)
                // The cell is written and the state machine notified only when the pick differs
                // from the current option. The picker always closes in single-select.
                if (presentModelItem == null || presentModelItem != index) {
                    cellEditor.setPicklistOption(index)
                    _gridStateMachine.valueChanged(cellEditor.editText)
                }
                _gridStateMachine.dismissDropdownPicker()
            }
        }
    }

    constructor(_gridDropdownView: GridDropdownView,
                _gridDropdownViewFrame : View,
                _gridStateMachine : GridStateMachine,
                _gridDataSource: GridDataSource,
                _bitmapCache: BitmapCache,
                _userSettingsProvider: UserSettingsProvider,
                _contactsRepository: ContactsRepository,
                _contactsSearchRepository: ContactsSearchRepository,
                _locator: Locator) {
        this._gridDropdownView = _gridDropdownView
        this._gridDropdownViewFrame = _gridDropdownViewFrame
        this._gridStateMachine = _gridStateMachine
        this._gridDataSource = _gridDataSource
        this._bitmapCache = _bitmapCache
        this._userSettingsProvider = _userSettingsProvider
        this._contactsRepository = _contactsRepository
        this._contactsSearchRepository = _contactsSearchRepository
        this._locator = _locator

        val r = _gridDropdownView.resources
        verticalPadding = r.getDimensionPixelOffset(R.dimen.grid_dropdown_view_shadow)
        rowHeaderWidth = r.getDimensionPixelOffset(R.dimen.row_header_starting_width)
        elevation = r.getDimensionPixelOffset(R.dimen.grid_dropdown_view_elevation)
        maxWidth = r.getDimensionPixelOffset(R.dimen.grid_dropdown_view_max_width)
        maxHeightEditMode = r.getDimensionPixelOffset(R.dimen.grid_dropdown_view_max_height_edit_mode)
        maxHeightSelectMode = r.getDimensionPixelOffset(R.dimen.grid_dropdown_view_max_height_select_mode)

        _gridDropdownView.setClearButtonClickListener {
            // The clear button is assumed to be shown only while a cell is being edited, and this
            // throws otherwise.
            val cellEditor = this.cellEditor!!
            val columnModel = getColumnViewModel(cellEditor)
            val isMultiValueColumn = columnModel.allowsMultipleValues()

            // Multi-value columns ask for confirmation before clearing, because a single tap would
            // drop every selected value.
            if (isMultiValueColumn) {
                verifyClearButtonClicked()
            } else {
                this.onClearButtonClicked()
            }
        }
    }

    /**
     * This detaches listeners and drops the model and scale, but it leaves the view's visibility
     * and adapters as they are.
     */
    fun clear() {
        if (this.currentCellEditor != null) {
            this.currentCellEditor!!.removeListener(this.editListener)
        }
        this.currentCellEditor = null
        _gridStateMachine.removePickerStateChangeListener(this.pickerStateChangeListener)
        model = null
        drawScale = null
    }

    fun onConfigurationChanged() {
        this.forceUpdateOnLayout = true
        // support picker visibility reactivation
        if (this.shouldBeShown) {
            // The same visibility rule as in the layout listener. On a phone in landscape in edit
            // mode, the view waits INVISIBLE for the forced layout.
            if (!this.inEditMode || ScreenUtil.isTablet(_gridDropdownView.context) || ScreenUtil.isPortrait(_gridDropdownView.context)) {
                _gridDropdownView.visibility = View.VISIBLE
            } else {
                _gridDropdownView.visibility = View.INVISIBLE // ensures the layout listener is called later
            }
        }
    }

    /**
     * Method for updating the model used in this list, and the scaling factor.
     * The picker state listener is registered when the first model is set.
     */
    fun setModel(model: GridViewModelData, drawScale: DrawScale) {
        // The picker listener is added only when there is no model yet. clear() removes it and
        // nulls the model, so the next setModel adds it again exactly once.
        if (this.model == null) {
            this._gridStateMachine.addPickerStateChangeListener(this.pickerStateChangeListener)
        }
        this.model = model
        this.drawScale = drawScale
    }

    // after a grid re-layout, align the dropdown view to a dropdown cell
    fun alignToCell() {
        if (_gridDropdownView.visibility != View.VISIBLE) {
            return
        }
        val drawScale = this.drawScale
        if (drawScale != null) {
            this.setPosition(drawScale.gridScale, _gridDropdownView.measuredWidth)
        }
    }

    // hide the dropdown picker temporarily.
    // -- this is equivalent to hide picker, except we don't clear the shouldBeShown flag
    fun setTemporarilyHidden(shouldHide: Boolean) {
        // shouldBeShown is left untouched, so un-hiding restores the dropdown only if it was
        // requested meanwhile.
        this.temporarilyHidden = shouldHide
        if (shouldHide) {
            this.hideDropdown()
        } else {
            if (this.shouldBeShown) {
                this.showDropdown()
            }
        }
    }

    private fun verifyClearButtonClicked() {
        val context = _gridDropdownView.context

        val builder = AlertDialog.Builder(context)
        builder.setTitle(context.getString(R.string.dropdown_clear_confirm_title))
        builder.setMessage(context.getString(R.string.dropdown_clear_confirm_message))
        builder.setPositiveButton(context.getString(R.string.dropdown_clear_confirm_ok)) { _, _ -> onClearButtonClicked() }
        builder.setNegativeButton(context.getString(R.string.dropdown_clear_confirm_cancel), null)

        // The context must be a CytefenActivityBase, and the cast throws otherwise.
        val activity = context as CytefenActivityBase
        activity.showDialog(builder.create())
    }

    private fun onClearButtonClicked() {
        if (this.isContactList) {
            MetricsEvents.makeUIAction(Action.CONTACT_LIST_CLEAR_BUTTON_TAPPED).report()
        } else {
            MetricsEvents.makeUIAction(Action.DROPDOWN_PICKER_CLEAR_BUTTON_TAPPED).report()
        }
        val cellEditor = this.cellEditor
        if (cellEditor != null) {
            // Clearing goes through parseInput with empty text, so the cell ends up in the same
            // state as one cleared by typing.
            cellEditor.parseInput("", false)
            _gridStateMachine.valueChanged(cellEditor.editText)
        }
    }

    // state variables and mode descriptions:
    // 1) shouldBeShown -- effective mode of dropdown (permission to act+if it should render)
    // 2) temporarilyHidden -- if it should be hidden at the moment regardless of permission,
    //                                  without changing permission to reactivate
    // 3) view should be visible -- means (1) && !(2)
    // 4) inEditMode -- edit mode or select mode
    // 5) shouldFilter -- whether to filter by the cell text when shown
    fun show(inEditMode: Boolean, shouldFilter: Boolean) {
        this.shouldBeShown = true
        this.shouldFilter = shouldFilter
        this.inEditMode = inEditMode
        // While temporarily hidden, only the request is recorded, and setTemporarilyHidden(false)
        // shows it later.
        if (!this.temporarilyHidden) {
            this.showDropdown()
        }
    }

    private fun showDropdown() {
        // The bounds may be unchanged from the previous showing, so the first layout must still
        // run the positioning code.
        this.forceUpdateOnLayout = true // make updates for layout changes occurring before the initial layout

        // the scroll bar is enabled only in edit mode
        _gridDropdownView.setScrollBarEnabled(this.inEditMode)

        val cellEditor = this.cellEditor!!
        // The edit listener is moved only when the editor changes, so the same editor never gets
        // registered twice.
        if (this.currentCellEditor != cellEditor) {
            if (this.currentCellEditor != null) {
                this.currentCellEditor!!.removeListener(this.editListener)
            }
            cellEditor.addListener(this.editListener)
            this.currentCellEditor = cellEditor
        }
        // The adapter must exist before update(), because update() filters through it.
        // currentCellEditor must be set before this call, because setClearButtonAndElevation reads
        // it.
        this.initAdapter(this.inEditMode)
        this.update(this.shouldFilter)
        // logicalGridWidth and the anchor point are stored here for setPosition, which runs later
        // from the layout listener and from alignToCell.
        this.logicalGridWidth = this.model!!.logicalXExtent

        this.computePosition()
        this.computeAndSetMaxSize()

        // Contact lists use a fixed width so results don't resize as they load, while options wrap
        // to their content.
        _gridDropdownView.layoutParams.width = if (this.isContactList) this.maxWidth else ViewGroup.LayoutParams.WRAP_CONTENT
        // INVISIBLE rather than VISIBLE or GONE makes the view lay out once before it appears. The
        // layout listener then positions it and decides on visibility.
        _gridDropdownView.visibility = View.INVISIBLE // ensures the layout listener is called later
        _gridDropdownView.addOnLayoutChangeListener(this.onLayoutChangeListener)
    }

    // Hide picker and set the hidden flag (won't be reactivated until a show is called permitting it)
    fun hide() {
        this.shouldBeShown = false
        this.hideDropdown()
    }

    private fun hideDropdown() {
        if (this.currentCellEditor != null) {
            this.currentCellEditor!!.removeListener(this.editListener)
        }
        this.currentCellEditor = null
        // Adapters are closed before the view's adapter is nulled. Observers are unregistered
        // first, so no callback reaches setClearButtonAndElevation after currentCellEditor is
        // null.
        this.closeAdapter()
        _gridDropdownView.visibility = View.GONE
        _gridDropdownView.setAdapter(null)
        _gridDropdownView.removeOnLayoutChangeListener(this.onLayoutChangeListener)
    }

    // call to filter the current model in the list
    fun filter(constraint: CharSequence) {
        val filter = this.filter
        filter?.filter(constraint)
    }

    // filters the dropdown so that no item is selected by clearing filter terms
    private fun clearSelectedOption() {
        val cellEditor = this.cellEditor!!
        val model = this.model!!
        val columnIndex = EditContext.getColumnViewModelIndex(cellEditor)
        val cellType = model.getColumn(columnIndex).cellType

        when (cellType) {
            ColumnType.CellType.SYMBOL, ColumnType.CellType.FREE_LIST -> {
                val adapter = this.stringAdapter
                val filter = adapter?.filter
                filter?.filter(null)
            }
            ColumnType.CellType.CONTACT_LIST -> {
                val adapter = this.contactsAdapter
                val filter = adapter?.filter
                filter?.filter(null)
            }
            else -> { }
        }
    }

    // Determine the adapter necessary to display the values in the current dropdown
    private fun initAdapter(inEditMode: Boolean) {
        val context = _gridDropdownView.context

        // Close any currently open adapter.
        closeAdapter()

        val cellEditor = this.cellEditor
        val columnViewModel = getColumnViewModel(cellEditor!!)
        val cellType = columnViewModel.cellType
        val inSelectMode = !inEditMode

        this.isMultiValue = columnViewModel.allowsMultipleValues()

        // The select-all button is reset here and shown again only by updateBottomView for
        // multi-value option columns.
        _gridDropdownView.setSelectAllButtonVisibility(false)

        when (cellType) {
            ColumnType.CellType.SYMBOL, ColumnType.CellType.FREE_LIST -> {
                val options = columnViewModel.getOptions()
                val symbols = columnViewModel.getImages()
                val optionsList = options?.toList() ?: emptyList()
                val symbolsList = symbols?.toList() ?: emptyList()
                val listener = this@GridDropdownHolder.onOptionSelectListener

                stringAdapter = StringAndSymbolDropdownAdapter(context, optionsList.toMutableList(), symbolsList, listener, inSelectMode,
                                                               this.isMultiValue, if (isMultiValue) selectedOptions else null)
                prepareAdapter(stringAdapter!!)
                _gridDropdownView.setAdapter(stringAdapter)
                updateBottomView(inSelectMode)

                stringAdapterDataObserver = object : RecyclerView.AdapterDataObserver() {
                    override fun onChanged() {
                        updateBottomView(inSelectMode)
                    }
                }
                stringAdapter!!.registerAdapterDataObserver(stringAdapterDataObserver!!)

                updateSelectedOptions()
            }

            ColumnType.CellType.CONTACT_LIST -> {
                val preferredContacts = columnViewModel.getContactListOptions()
                this.hasPreferredContacts = hasPreferredContacts(preferredContacts)
                val isValidated = columnViewModel.isValidated
                val contactListSettings = ContactListSettings(isValidated, this.isMultiValue, _bitmapCache, 0, 1)

                updateSelectedContacts()

                this.contactsAdapter = ContactsDropdownAdapter(context, _userSettingsProvider,
                                                               _contactsRepository, _contactsSearchRepository,
                                                               selectedContacts,
                                                               columnViewModel.getContactListOptions(),
                                                               contactListSettings, ContactSelectListener())
                prepareAdapter(this.contactsAdapter!!, inEditMode, columnViewModel.getContactListOptions())
                _gridDropdownView.setAdapter(this.contactsAdapter)
                setClearButtonAndElevation(inSelectMode, contactsAdapter!!.itemCount)

                contactsAdapterDataObserver = object : RecyclerView.AdapterDataObserver() {
                    override fun onChanged() {
                        setClearButtonAndElevation(inSelectMode, contactsAdapter!!.itemCount)
                    }
                }
                contactsAdapter!!.registerAdapterDataObserver(contactsAdapterDataObserver!!)
            }
            else -> throw IllegalStateException("Dropdown adapter requested for a cell with type " + cellType)
        }
    }

    private fun getColumnViewModel(cellEditor: CellEditor) =
        model!!.getSourceColumn(EditContext.getRowViewModelIndex(cellEditor), EditContext.getColumnViewModelIndex(cellEditor))

    private fun updateBottomView(inSelectMode: Boolean) {
        if (isMultiValue) {
            _gridDropdownView.setClearButtonVisibility(false)
            _gridDropdownView.setSelectAllButtonVisibility(!inEditMode)
            // In multi-value mode the clear button is always hidden. The select-all button
            // replaces it outside edit mode.
            updateElevation(stringAdapter!!.itemCount > 0)
        } else {
            setClearButtonAndElevation(inSelectMode, stringAdapter!!.itemCount)
        }
    }

    private fun setClearButtonAndElevation(inSelectMode: Boolean, itemCount: Int) {
        val hasItems = itemCount != 0
        // Requires currentCellEditor, which showDropdown sets before building any adapter.
        val isEditTextEmpty = TextUtils.isEmpty(currentCellEditor!!.editText)

        // The clear button is shown only in select mode, with items listed and text in the cell.
        _gridDropdownView.setClearButtonVisibility(inSelectMode && hasItems && !isEditTextEmpty)
        updateElevation(hasItems)
    }

    private fun updateElevation(hasItems: Boolean) {
        _gridDropdownView.elevation = if (hasItems) elevation.toFloat() else 0f
    }


    // Close the current adapter and all of its associated resources
    private fun closeAdapter() {
        if (stringAdapter != null) {
            if (stringAdapterDataObserver != null) {
                stringAdapter!!.unregisterAdapterDataObserver(stringAdapterDataObserver!!)
                stringAdapterDataObserver = null
            }
            stringAdapter = null
        }
        if (contactsAdapter != null) {
            if (contactsAdapterDataObserver != null) {
                contactsAdapter!!.unregisterAdapterDataObserver(contactsAdapterDataObserver!!)
                contactsAdapterDataObserver = null
            }
            // Only the contacts adapter has resources to close; the string adapter is simply
            // dropped.
            contactsAdapter!!.close()
            contactsAdapter = null
        }
    }

    private val filter: Filter?
        get() = if (contactsAdapter != null) {
            contactsAdapter!!.filter
        } else stringAdapter?.filter

    // Update position of the choice list to align the anchor spot with the value shown in the cell
    // also requires a scale factor, to ensure a correct alignment when the scale changes (e.g. if
    // the grid is scaled-to-fit)
    private fun setPosition(scale: Float, dropdownWidth: Int): Boolean {
        val verticalPadding = this.verticalPadding
        val horizontalPadding = this.horizontalPadding

        // Anchor to the cell's left edge if the dropdown fits, otherwise align it to the grid's right edge
        val connectedCellLeft = logicalCellLeftBottom.x * scale
        // This local maxWidth shadows the field of the same name. It is the widest the dropdown
        // may reach: the larger of the scaled logical grid width and the view width minus the
        // scaled row header. For example, at scale 0.5 with a logical width of 2000, a view width
        // of 1200 and a row header of 80, the result is max(1000, 1160) = 1160.
        val maxWidth = Math.max(logicalGridWidth * scale, _gridDataSource.gridViewTotalWidth - this.rowHeaderWidth * scale)
        val shouldAnchorLeft = connectedCellLeft + dropdownWidth <= maxWidth
        // If the dropdown does not fit, its right edge is pinned to the grid's scaled right edge.
        // For example, a cell left of 900 with a width of 300 gives 1200, which exceeds 1160, so
        // displayX = 1000 - 300 = 700.
        val displayX = if (shouldAnchorLeft) connectedCellLeft else logicalGridWidth * scale - dropdownWidth
        // Converts from scaled grid space to frame coordinates by adding the content origin and
        // subtracting the current scroll.
        val xOffset = displayX + (_gridDataSource.gridContentLeft - _gridDataSource.gridContentScrollX)

        // The frame carries shadow padding on every side, so it is shifted back by that padding to
        // put the visible dropdown on the anchor point.
        _gridDropdownViewFrame.setX(xOffset - horizontalPadding)
        val yOffset = logicalCellLeftBottom.y * scale + _gridDataSource.gridContentTop - _gridDataSource.gridContentScrollY
        _gridDropdownViewFrame.setY(yOffset - verticalPadding)
        return shouldAnchorLeft
    }

    private fun prepareAdapter(adapter: StringAndSymbolDropdownAdapter) {
        adapter.filter.filter(null) // unfiltered results: shows everything
    }

    private fun prepareAdapter(adapter: ContactsDropdownAdapter, inEditMode: Boolean, preferredContacts: ContactListOptions?) {
        // Pre-filtering by the cell text happens only for a single-value edit without preferred
        // contacts. Every other case starts unfiltered.
        if (inEditMode && !isMultiValue && !hasPreferredContacts(preferredContacts)) {
            // In single value edit mode without preferred contacts, pre-filter using the edit text
            // before showing the drop down; otherwise show the unfiltered list.
            val editText = StringUtil.nullIfEmpty(cellEditor!!.editText)
            adapter.filter.filter(editText)
        } else {
            adapter.filter.filter(null)
        }
    }

    // Compute the x and y position of the anchor point--this is in logical (full scale) coordinates
    private fun computePosition() {
        val cellEditor = this.cellEditor!!
        val columnIndex = EditContext.getColumnViewModelIndex(cellEditor)
        val rowIndex = EditContext.getRowViewModelIndex(cellEditor)

        val x = model!!.getLogicalPositionFromColumn(columnIndex)
        val rowLogicalY = model!!.getLogicalPositionFromRow(rowIndex)
        val rowHeight = model!!.getRow(rowIndex).measuredHeight
        // The anchor is the bottom-left corner of the cell, so the dropdown opens just below it.
        val y = rowLogicalY + rowHeight

        logicalCellLeftBottom.x = x
        logicalCellLeftBottom.y = y
    }

    // Set the maximum size for the dropdown view.
    private fun computeAndSetMaxSize() {
        // The maximum size plus the shadow padding on both sides
        val width = maxWidth
        // The shadow padding is added on both sides. For example, a maximum of 300 with 8 of
        // padding gives a frame height of 316.
        val height = (if (this.inEditMode) maxHeightEditMode else maxHeightSelectMode) + verticalPadding * 2

        // Setting the frame layout param as it is the parent of our recycler view.
        _gridDropdownViewFrame.layoutParams.width = width + horizontalPadding * 2
        _gridDropdownViewFrame.layoutParams.height = height
    }

    // drawable has pointed part facing to the right or the left
    // flag determines this orientation
    private fun setBackground(leftAligned: Boolean) {
        val backgroundDrawable = if (leftAligned)
            R.drawable.grid_dropdown_picker_background_left_aligned
        else
            R.drawable.grid_dropdown_picker_background_right_aligned

        _gridDropdownView.setBackgroundResource(backgroundDrawable)
    }

    // Update the contents of the dropdown picker, and optionally filter by the text in the cell
    private fun update(shouldFilter: Boolean) {
        val cellEditor = this.cellEditor!!

        val columnViewModel = getColumnViewModel(cellEditor)
        if (columnViewModel.cellType == ColumnType.CellType.CONTACT_LIST) {
            updateSelectedContacts()
            val parsedContacts = CellValue.getParsedContacts(cellEditor.cellValue)

            // Filters by the unparsed free-text part of the contacts if there is one. Otherwise it
            // filters by the whole edit text. Empty text, or a call without filtering, resets the
            // filter instead.
            val freetextInEditText = parsedContacts?.freetext ?: cellEditor.editText
            if (shouldFilter && freetextInEditText.isNotEmpty()) {
                filter(freetextInEditText)
            } else {
                clearSelectedOption()
            }
        } else {
            // Filter based on edit text for the non-contact cases.
            if (columnViewModel.allowsMultipleValues()) {
                updateSelectedOptions()
                val parsedMultiFreeList = CellValue.getParsedMultiFreeList(cellEditor.cellValue)
                // As for contacts, only the trailing free text filters the list, so tokens already
                // chosen don't narrow it.
                val freetextInEditText = parsedMultiFreeList?.freeText ?: cellEditor.editText
                if (shouldFilter && freetextInEditText.isNotEmpty()) {
                    filter(freetextInEditText)
                } else {
                    clearSelectedOption()
                }
            } else {
                val cellEditText = cellEditor.editText
                if (shouldFilter && cellEditText.isNotEmpty()) {
                    filter(cellEditText)
                } else {
                    clearSelectedOption()
                }
            }
        }
    }

    private fun updateSelectedContacts() {
        // Both flags hold "is empty", not "has items". requireEmail is reassigned only when
        // emptiness flips, and becomes true exactly when at least one contact is selected.
        val hadSelectedItems = selectedContacts.isEmpty()
        selectedContacts.clear()

        val cellValue = this.cellEditor!!.cellValue
        val cellValueContacts = CellValue.getContacts(cellValue)
        val cellValueParsedContacts = CellValue.getParsedContacts(cellValue)
        if (cellValueContacts != null) {
            selectedContacts.addAll(cellValueContacts.toList())
        } else if (cellValueParsedContacts != null) {
            selectedContacts.addAll(cellValueParsedContacts.contacts)
        }
        val hasSelectedItems = selectedContacts.isEmpty()
        if (this.isMultiValue && contactsAdapter != null && hadSelectedItems != hasSelectedItems) {
            contactsAdapter!!.setRequireEmail(!hasSelectedItems)
        }
    }

    private fun updateSelectedOptions() {
        selectedOptions.clear()
        // selectedOptions is emptied even when there is no editor, so stale checks are never
        // shown.
        val cellEditor = this.cellEditor ?: return

        val cellValue = cellEditor.cellValue
        val options = getColumnViewModel(cellEditor).getOptions()
        // Falls back from the stored multi-value list to the tokens of a parsed, not yet committed
        // value.
        var cellValueMultiFreeList = CellValue.getMultiFreeList(cellValue)
        if (cellValueMultiFreeList == null) {
            cellValueMultiFreeList = CellValue.getParsedMultiFreeList(cellValue)?.tokens
        }
        var multiFreeListOptions : ArrayList<String>? = null

        if (cellValueMultiFreeList != null && options != null) {
            multiFreeListOptions = ArrayList()
            for (item in cellValueMultiFreeList) {
                // Only values that match a column option are counted as selected. Free text is
                // left out of selectedOptions and of the button's count.
                if (options.contains(item)) {
                    multiFreeListOptions.add(item)
                }
            }
        }

        if (multiFreeListOptions != null) {
            selectedOptions.addAll(multiFreeListOptions)
        }

        stringAdapter?.notifyDataSetChanged()
        updateSelectAllButton(cellEditor, multiFreeListOptions)
    }

    private fun updateSelectAllButton(cellEditor: CellEditor, multiFreeListValues: List<String>?) {
        val columnViewModel = getColumnViewModel(cellEditor)
        val options = columnViewModel.getOptions() ?: return

        val listener = View.OnClickListener {
            // Select all sets every column option plus any free-text items, meaning those whose
            // index is null because they match no option. This way, typed values are not lost.
            val validTemporaryItems = getMultiFreeListValue(cellEditor, options).items.filter { freeListItem -> freeListItem.index == null }.map { it.text }
            val mutableOptions = options.toMutableList()
            mutableOptions.addAll(validTemporaryItems)
            val parsedMultiFreeList = ParsedMultiFreeList(options, mutableOptions.toTypedArray(), null)
            cellEditor.setParsedMultiFreeList(parsedMultiFreeList);
            _gridStateMachine.valueChanged(cellEditor.editText);
        }

        val clearButtonListener = View.OnClickListener {
            // Clearing removes every option but keeps free-text items. For example, with options A
            // and B and a cell holding "A, foo", the result is "foo".
            val validTemporaryItems = getMultiFreeListValue(cellEditor, options).items.filter { freeListItem -> freeListItem.index == null }.map { it.text }.toTypedArray()
            val parsedMultiFreeList = ParsedMultiFreeList(options, validTemporaryItems, null)
            cellEditor.setParsedMultiFreeList(parsedMultiFreeList)
            _gridStateMachine.valueChanged(cellEditor.editText)
        }

        // A count label appears when any option is selected. It shows the neutral icon for a
        // partial selection and the clear icon when all are selected, and both states clear on
        // tap. Select all is offered only when nothing is selected.
        if (multiFreeListValues != null && !multiFreeListValues.isEmpty()) {
            val text = _gridDropdownView.resources.getString(R.string.dropdown_partially_selected_button, multiFreeListValues.size)

            if (multiFreeListValues.size < options.size) {
                _gridDropdownView.setupSelectAllButton(text, R.drawable.ic_button_checkbox_neutral, clearButtonListener)
            } else {
                _gridDropdownView.setupSelectAllButton(text, R.drawable.ic_button_checkbox_clear, clearButtonListener)
            }
        } else {
            val text = _gridDropdownView.resources.getString(R.string.dropdown_select_all_button);

            _gridDropdownView.setupSelectAllButton(text, R.drawable.ic_button_checkbox_all, listener);
        }
    }

    private fun getMultiFreeListValue(editor: CellEditor, ss: Array<String>): ParsedMultiFreeList {
        val value = editor.cellValue
        return if (CellValue.getMultiFreeList(value) != null) {
            ParsedMultiFreeList(ss, CellValue.getMultiFreeList(value), null)
        } else CellValue.getParsedMultiFreeList(value) ?: ParsedMultiFreeList(ss, arrayOf())
    }

    private fun hasPreferredContacts(preferredContacts: ContactListOptions?): Boolean {
        return preferredContacts != null && preferredContacts.size() > 0
    }

    /**
     * Use the relative location of the picker point and the arrow to set the orientation of the background
     * and the offset from the picker point.  The arrow needs to be offset to get correct alignment with the
     * edge of the cell -- this is dependent on the actual view width because the width of the view may be
     * less than its maximum size allowed.
     */
    private val onLayoutChangeListener = View.OnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
        val newSize = left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom
        if (this@GridDropdownHolder.forceUpdateOnLayout || newSize) {
            val drawScale = this@GridDropdownHolder.drawScale
            if (drawScale != null) {
                // In edit mode, the scroll bar is re-enabled 300 ms after the layout. Removing the
                // pending post first keeps repeated layouts from stacking runnables.
                if (this.inEditMode && !_gridDropdownView.isScrollBarEnabled) {
                    _gridDropdownView.removeCallbacks(delayedScrollBarEnabled)
                    _gridDropdownView.postDelayed(delayedScrollBarEnabled, 300)
                }
                // In edit mode, the view stays INVISIBLE on a phone in landscape. INVISIBLE views
                // are still laid out, so this listener keeps firing, whereas GONE would stop it.
                if (!this@GridDropdownHolder.inEditMode || ScreenUtil.isTablet(_gridDropdownView.context) || ScreenUtil.isPortrait(_gridDropdownView.context)) {
                    _gridDropdownView.visibility = View.VISIBLE
                }
                // The position must be computed from measuredWidth after layout, because a
                // WRAP_CONTENT dropdown can be narrower than maxWidth. The returned alignment then
                // picks the background whose arrow faces the cell.
                val leftAligned = this@GridDropdownHolder.setPosition(drawScale.gridScale, _gridDropdownView.measuredWidth)
                this@GridDropdownHolder.setBackground(leftAligned)
                _locator.ensureSelectionVisible()
                // The force flag is cleared only when a draw scale is present. Without a scale,
                // the next layout pass is still forced.
                this@GridDropdownHolder.forceUpdateOnLayout = false
            }
        }
    }

    // a single Runnable instance so that removeCallbacks can cancel a pending post
    private val delayedScrollBarEnabled = Runnable { _gridDropdownView.setScrollBarEnabled(true) }

    private inner class ContactSelectListener : OnContactSelectListener {
        override fun onContactSelected(contactInfo: ContactInfo) {
            if (this@GridDropdownHolder.hasPreferredContacts) {
                MetricsEvents.makeUIAction(Action.CONTACT_LIST_ITEM_SELECTED, Label.HAS_PREFERRED_CONTACTS).report()
            } else {
                MetricsEvents.makeUIAction(Action.CONTACT_LIST_ITEM_SELECTED, Label.NO_PREFERRED_CONTACTS).report()
            }

            val editor = this@GridDropdownHolder.cellEditor
            if (editor == null)
                return

            if (this@GridDropdownHolder.isMultiValue) { // contact list
                // A name without an email replaces the whole cell input with the name and closes
                // the picker. Contacts already selected are not merged into it.
                if (TextUtils.isEmpty(contactInfo.email)) { // name only, no email. Ok for a freetext entry, bad for an actual contact entry
                    val contactString = StringUtil.makeNonNull(contactInfo.name)

                    editor.parseInput(contactString, false)
                    _gridStateMachine.valueChanged(editor.editText)
                    _gridStateMachine.dismissDropdownPicker()
                } else {
                    val name = contactInfo.name
                    val email = contactInfo.email!!
                    val contact = ContactUtil.makeNewContact(name, email)

                    val originallyEmpty = this@GridDropdownHolder.selectedContacts.isEmpty()
                    // Picking a contact that is already selected removes it, which makes the tap a
                    // toggle. Matching uses Contact equality.
                    val deselected = this@GridDropdownHolder.selectedContacts.remove(contact)

                    if (!deselected) {
                        this@GridDropdownHolder.selectedContacts.add(contact)
                    }

                    val currentlyEmpty = this@GridDropdownHolder.selectedContacts.isEmpty()
                    // This matches updateSelectedContacts: requireEmail is true only while some
                    // contact is selected, and it is touched only when emptiness changes.
                    if (this@GridDropdownHolder.isMultiValue && originallyEmpty != currentlyEmpty) {
                        this@GridDropdownHolder.contactsAdapter!!.setRequireEmail(!currentlyEmpty)
                    }
                    // the parsed free text is kept only when a contact was deselected
                    var freetext: String? = editor.parsedContactFreetext
                    if (freetext == null || !deselected) {
                        freetext = ""
                    }


                    if (!this@GridDropdownHolder.selectedContacts.isEmpty()) {
                        editor.setParsedContacts(ParsedContacts(this@GridDropdownHolder.selectedContacts, freetext))
                    } else {
                        // When the last contact is removed, the cell is reparsed from the kept
                        // free text, which may be empty, so no contact value remains.
                        editor.parseInput(freetext, false)
                    }

                    // The parsed contacts was updated with the name and email. We want to pick up the change
                    // and update the edit text.
                    _gridStateMachine.valueChanged(editor.editText)
                }
            } else { // single value contact
                // In a single-value cell a name-only pick becomes free text, while a pick with an
                // email sets a real contact. Either way the picker closes.
                if (TextUtils.isEmpty(contactInfo.email)) { // display name only
                    val contactString = StringUtil.makeNonNull(contactInfo.name)
                    editor.parseInput(contactString, false)
                } else {
                    val email = contactInfo.email!!
                    val name = contactInfo.name
                    editor.setSingleContact(email, name)
                }
                _gridStateMachine.valueChanged(editor.editText)
                _gridStateMachine.dismissDropdownPicker()
            }
        }
    }

}
