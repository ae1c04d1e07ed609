/*
 * Lets the user edit a sheet's columns: add, delete, reorder, rename and change each column's
 * type, then save everything in one commit. On creation it opens an OldColumnsEditor under the
 * grid's read lock, copies its records into columnRecordList and hands them to a ColumnListView
 * whose listeners send every edit back to the editor and call setChanged, which takes the grid
 * edit lock. Type changes that need more input open a picker activity, and onActivityResult
 * applies the returned symbol, dropdown options or auto-number to the record at the returned
 * index. The commit menu item validates names, runs the editor's commit on the IO dispatcher, and
 * then finishes or shows an error.
 */
package com.cytefen.android.activity.column

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.ContextMenu
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.cytefen.android.AppController
import com.cytefen.android.R
import com.cytefen.android.Cytefen
import com.cytefen.android.activity.base.ObjectInfoActivity
import com.cytefen.android.activity.sheet.GridChildObjectInfoActivity
import com.cytefen.android.framework.util.DefaultErrorHandler
import com.cytefen.android.logger.Logger
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.model.Grid
import com.cytefen.android.model.Locator
import com.cytefen.android.framework.util.DialogTracker
import com.cytefen.android.model.OldColumnsEditor
import com.cytefen.android.model.SheetGrid
import com.cytefen.android.util.Assume
import com.cytefen.android.util.PendingModelCall
import com.cytefen.android.util.ScaleUtils
import com.cytefen.android.ux.symbols.SymbolMap
import com.cytefen.smsheet.AutoNumber
import com.cytefen.smsheet.DisplayValue
import com.cytefen.smsheet.async.CallbackFactory
import java.util.EnumMap
import java.util.EnumSet
import java.util.TreeSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.cytefen.smsheet.ColumnType as SheetColumnType

/**
 * Edits the columns of the SheetGrid given by the base activity's `object`; the grid's feature
 * flags decide which column types can be deleted and offered.
 */
class ColumnListActivity : GridChildObjectInfoActivity<SheetGrid>() {
    /** UI handler  */
    private val handler: Handler = Handler(Looper.getMainLooper())

    /**
     * Set true only at the end of a complete onCreate and reset in onDestroy; isInitialized()
     * combines it with the base class check.
     */
    @JvmField
    var isInitialized: Boolean = false

    /**
     * Pending model call bound to the main looper with the CancelOnReset option; onDestroy
     * detaches and cancels it.
     */
    private val commitCall: PendingModelCall = PendingModelCall(
        CallbackFactory.FromHandler(Handler(Looper.getMainLooper())),
        EnumSet.of<PendingModelCall.Option>(
            PendingModelCall.Option.CancelOnReset
        )
    )

    /**
     * True once any edit is made; saved in onSaveInstanceState so a recreated activity restores
     * the changed state and its edit lock.
     */
    private var hasChanged = false
    /**
     * Created in initView from the grid and closed in onDestroy only when the activity is
     * finishing.
     */
    private lateinit var oldColumnsEditor: OldColumnsEditor

    /** The list showing the columns  */
    private lateinit var columnListView: ColumnListView

    /**
     * Copied from the grid once in onCreate and passed to the list view and to
     * ColumnType.isDeletable.
     */
    private var areDependenciesEnabled = false

    private var isResourceManagementEnabled = false

    private var isMultiPicklistEnabled = false

    /**
     * Records shown in the list; pickers return an index into this list, which getColumnIndex
     * produces with indexOf.
     */
    private val columnRecordList: MutableList<OldColumnsEditor.ColumnRecord> =
        ArrayList<OldColumnsEditor.ColumnRecord>()

    /** Context menu info of the selected item in the View group  */
    private var contextSelected: AdapterView.AdapterContextMenuInfo? = null

    /**
     * The edited grid is the activity's `object`.
     */
    override fun getGrid(): Grid = `object`

    /**
     * Callers see the activity as initialized only when the base setup and this class's own
     * onCreate work have both completed.
     */
    override fun isInitialized(): Boolean {
        return (super.isInitialized() && this.isInitialized)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as Cytefen).sessionComponent?.inject(this)
        super.onCreate(savedInstanceState)
        // Restoring through setChanged, not just the flag, also retakes the grid edit lock and
        // refreshes the options menu after recreation.
        if (savedInstanceState != null && savedInstanceState.getBoolean(STATE_CHANGED)) {
            this.setChanged()
        }

        // Returns before building the UI, leaving isInitialized false, so isInitialized() keeps
        // reporting false.
        if (!super.isInitialized()) {
            // The activity is not properly initialized, don't continue
            return
        }

        setContentView(R.layout.activity_sheet_columns)

        val toolbar: Toolbar = findViewById<Toolbar>(R.id.toolbar)

        setSupportActionBar(toolbar)

        val actionBar = getSupportActionBar()
        if (actionBar != null) {
            actionBar.setTitle(`object`.getName())
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowTitleEnabled(true)
        }

        // Read before initView because setItems and the list listeners use these flags.
        this.areDependenciesEnabled = `object`.areDependenciesEnabled()
        this.isResourceManagementEnabled = `object`.isResourceManagementEnabled()
        this.isMultiPicklistEnabled = `object`.isMultiPicklistEnabled()

        initView()

        this.isInitialized = true
    }

    override fun onDestroy() {
        // Releases the grid edit lock taken by setChanged; runs on every destroy, including
        // recreation, where onCreate retakes it if the change was saved.
        AppController.getInstance().gridEditUnlock(`object`)
        this.isInitialized = false

        commitCall.detachAndCancel()
        // The editor is closed only when finishing, and the isInitialized check skips it when
        // onCreate returned before initView.
        if (::oldColumnsEditor.isInitialized && isFinishing()) {
            this.oldColumnsEditor.close()
        }

        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putBoolean(STATE_CHANGED, this.hasChanged)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = getMenuInflater()
        inflater.inflate(R.menu.activity_columns, menu)
        return true
    }

    /**
     * Runs the editor commit away from the calling thread and handles the result in the activity's
     * own coroutine scope; coroutineScope names the activity, so the code inside the error handler
     * can reach it.
     */
    private fun commitChanges() {
        val coroutineScope = this
        launch {
            Logger.d("ColumnEdit $this $coroutineContext ${coroutineContext[Job]}  ${Thread.currentThread().name}")

            // The commit may block, so it runs on Dispatchers.IO, and execution resumes in the
            // launching context with the result.
            val result = withContext(Dispatchers.IO) {
                Logger.d("ColumnsEditor/commitChanges withContext $this $coroutineContext ${coroutineContext[Job]}  ${Thread.currentThread().name}")
                oldColumnsEditor.commit()
            }

            Logger.d("ColumnEdit transformed result ${coroutineContext[Job]}  ${Thread.currentThread().name}")
            // The progress dialog from onOptionsItemSelected is dismissed before an error alert or
            // the success toast appears.
            dismissActiveDialog()
            if (result.hasError) {
                val errorHandler: DefaultErrorHandler =
                    object : DefaultErrorHandler(coroutineScope) {
                        // A missing column shows an alert, and dismissing the alert marks the
                        // object as needing a refresh; returning true reports this error as
                        // handled to the base handler.
                        override fun onObjectNotFound(): Boolean {
                            val message: String =
                                coroutineScope.getString(R.string.cannot_find_column)
                            coroutineScope.errorAlert(
                                message,
                                DialogTracker.OnErrorDismissListener { coroutineScope.setObjectStatus(ObjectInfoActivity.ObjectStatus.RefreshNeeded) })
                            return true
                        }
                    }
                // The result code is RESULT_CANCELED when the callback receives no model error,
                // and 4 otherwise.
                errorHandler.onError(result.exception) { modelError ->
                    coroutineScope.setResult(if (modelError != null) 4 else RESULT_CANCELED)
                }
            } else {
                Toast.makeText(
                    coroutineScope, coroutineScope.getString(R.string.column_changes_saved),
                    Toast.LENGTH_LONG
                )
                    .show()
                // On success the activity marks its object as updated before finishing, so the
                // caller gets the updated status.
                coroutineScope.setObjectStatus(ObjectInfoActivity.ObjectStatus.Updated)
                coroutineScope.finish()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            R.id.menu_commit -> {
                // Leaves edit mode before anything is checked or saved.
                this.columnListView.switchToViewMode()
                // With no changes, nothing is committed and the activity just closes.
                if (this.hasChanged) {
                    // When validate fails it shows a toast and the activity stays open so the
                    // names can be fixed.
                    if (validate()) {
                        // The progress dialog is shown before the commit starts; the lambda passed
                        // with it finishes the activity.
                        showDelayedProgress(
                            this.getString(R.string.saving_your_data),
                            { this@ColumnListActivity.finish() })
                        this.commitChanges()
                    }
                } else {
                    finish()
                }
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, v, menuInfo)
        // Kept until onContextMenuClosed so that onContextItemSelected knows which row the menu
        // belongs to.
        this.contextSelected = menuInfo as AdapterView.AdapterContextMenuInfo

        // No context menu while the column name is being edited.
        val editMode =
            this.contextSelected!!.targetView.findViewById<ColumnNameView?>(
                R.id.column_name
            )
        // Returning before the inflate leaves the menu empty, so no context menu appears while a
        // name is being typed.
        if (editMode != null) {
            if (editMode.isEditVisible()) return
        }

        val inflater = getMenuInflater()
        inflater.inflate(R.menu.activity_columns_context, menu)

        val position = this.contextSelected!!.position
        // The row is highlighted while its menu is open and unhighlighted in onContextMenuClosed.
        this.contextSelected!!.targetView.isSelected = true

        val item: OldColumnsEditor.ColumnRecord =
            this.columnListView.getItem(position) as OldColumnsEditor.ColumnRecord

        // Remove the delete menu item if the column is ineligible for deletion.
        if (!ColumnType.isDeletable(
                item,
                this.areDependenciesEnabled,
                this.isResourceManagementEnabled
            )
        ) {
            menu.removeItem(R.id.menu_delete)
        }

        menu.setHeaderTitle(item.title)
    }

    /**
     * Acts only while a context selection exists; any other case falls through to the base class.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {
        val selected = this.contextSelected

        val position: Int?
        if (selected != null) {
            position = selected.position
        } else {
            position = null
        }

        if (position != null) {
            when (item.getItemId()) {
                R.id.menu_insert -> {
                    // Inserted columns get a placeholder title; the list's onAddedItem callback
                    // then runs setDefaultTitle, which picks a title that isn't already in use.
                    val newTitle: String =
                        getString(R.string.new_column, "2")
                    // The list view reports the insert back through onAddedItem, which adds the
                    // record to the editor and marks the change.
                    this.columnListView.insertItem(
                        position,
                        OldColumnsEditor.ColumnRecord(newTitle)
                    )
                    return true
                }
                R.id.menu_delete -> {
                    // The editor is updated through the list's onRemovedItem callback, not here.
                    this.columnListView.deleteItem(position)
                    return true
                }
            }
        }
        return super.onContextItemSelected(item)
    }

    /**
     * Clears the row highlight and the stored selection so a later menu doesn't act on a stale
     * position.
     */
    override fun onContextMenuClosed(menu: Menu) {
        if (this.contextSelected != null) {
            val info = this.contextSelected
            if (info!!.targetView != null) info.targetView.setSelected(false)
        }
        this.contextSelected = null

        super.onContextMenuClosed(menu)
    }

    /**
     * Builds one display string per option of a symbol type, in option order, by looking up each
     * option's message text in SymbolMap.
     */
    private fun getSymbolOptions(symbol: SheetColumnType.Symbol.Type): Array<String?> {
        val optionsCount: Int = SheetColumnType.Symbol.getOptionCount(symbol)
        val result = arrayOfNulls<String>(optionsCount)

        // For a symbol type with three options, i runs 0, 1, 2 and the result has three entries.
        for (i in 0..<optionsCount) {
            val optionMessage: DisplayValue.Message = SheetColumnType.Symbol.getMessage(symbol, i)
            val messageString: String = SymbolMap.getInstance().getSymbolInfo(optionMessage).text

            result[i] = messageString
        }

        return result
    }

    /**
     * Returns two display strings for a boolean column type: index 0 holds the text for true,
     * index 1 the text for false.
     */
    private fun getBooleanOptions(booleanType: SheetColumnType.Boolean.Type): Array<String?> {
        val result = arrayOfNulls<String>(2)

        for (i in 0..1) {
            var messageString: String?

            if (i == 0) {
                val message: DisplayValue.Message = SheetColumnType.Boolean.getMessage(booleanType, true)

                messageString = SymbolMap.getInstance().getSymbolInfo(message).text
            } else {
                val message: DisplayValue.Message = SheetColumnType.Boolean.getMessage(booleanType, false)

                messageString = SymbolMap.getInstance().getSymbolInfo(message).text
            }

            // Each slot is assigned in turn, so the returned array holds no nulls.
            result[i] = messageString!!
        }

        return result
    }

    /**
     * Applies a picker's result to the column at the returned index, then always rebuilds the
     * list, even on cancel, so it leaves edit mode and shows current records.
     */
    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        this.columnListView.switchToViewMode()

        // Results are applied in a fixed order: a symbol or boolean choice first, then dropdown
        // options, then an auto-number; once one applies, the later ones are skipped.
        if (requestCode == SYMBOL_LIST && resultCode == RESULT_OK) {
            var valueSet = false
            // The index comes from getColumnIndex when the picker was started; -1 means no column,
            // and nothing is applied.
            val index = data!!.getIntExtra(
                ColumnListActivity.Companion.INDEX_EXTRA, -1
            )

            if (index != -1) {
                val symbolType =
                    data.getSerializableExtra(ColumnListActivity.Companion.SYMBOL_TYPE_EXTRA) as SymbolListView.ColumnSymbol?
                if (symbolType != null) {
                    val record: OldColumnsEditor.ColumnRecord =
                        this.columnRecordList.get(index)
                    val booleanType: SheetColumnType.Boolean.Type? = symbolType.booleanType
                    // A ColumnSymbol holds either a boolean type or a symbol type; a boolean type
                    // makes a boolean column, otherwise a symbol column with display strings for
                    // each option.
                    if (booleanType != null) {
                        record.makeBoolean(booleanType)
                    } else {
                        val symbol: SheetColumnType.Symbol.Type = symbolType.symbolType
                        val options =
                            this.getSymbolOptions(symbolType.symbolType)
                        // requireNoNulls turns the Array<String?> into the non-null array
                        // makeSymbols takes; getSymbolOptions fills every slot.
                        record.makeSymbols(symbol, options.requireNoNulls())
                    }
                    valueSet = true
                }

                if (!valueSet) {
                    // Options arrive as one string with a '\n' after each option; for
                    // "Red\nBlue\n", split gives ["Red", "Blue", ""] and dropLastWhile removes the
                    // trailing empty string, leaving two options.
                    val pickListOptions =
                        data.getStringExtra(DROPDOWN_OPTIONS_EXTRA)
                    if (pickListOptions != null) {
                        // The column type returned by the picker decides between a multi-select
                        // free list and a single-choice pick list.
                        if (data.getSerializableExtra(ColumnListActivity.Companion.COLUMN_TYPE_EXTRA) == ColumnType.MULTI_DROPDOWN_LIST) {
                            this.columnRecordList.get(index)
                                .makeMultiFreeList(pickListOptions.split('\n').dropLastWhile { it.isEmpty() })
                        } else {
                            this.columnRecordList.get(index)
                                .makePickList(pickListOptions.split('\n').dropLastWhile { it.isEmpty() })
                        }
                        valueSet = true
                    }
                }

                // Read only if no symbol or dropdown result was applied.
                val autoNumberExtra =
                    if (valueSet) null else data.getSerializableExtra(ColumnListActivity.Companion.AUTO_NUMBER_EXTRA) as AutoNumberHolder?
                if (autoNumberExtra != null) {
                    this.columnRecordList.get(index)
                        .makeAutoNumber(
                            autoNumberExtra.makeAutoNumber(),
                            autoNumberExtra.getStartingNumber()
                        )
                    valueSet = true
                }

                Assume.resultDoesntMatter(valueSet)
                // A new column that still has its default title gets a title suited to its new
                // type.
                this.setDefaultTitle(this.columnRecordList.get(index))
            }
        }
        this.columnListView.setItems(
            this.columnRecordList, this.areDependenciesEnabled,
            this.isResourceManagementEnabled,
            this.isMultiPicklistEnabled
        )
    }

    override fun reportMetricsScreen() {
        MetricsScreen.COLUMNS.report()
    }

    /**
     * Init the view
     */
    private fun initView() {
        // Builds the list and the column editor; the listeners attached here are the only path
        // from list edits into the editor.
        this.columnListView = findViewById(R.id.column_list)
        registerForContextMenu(this.columnListView)

        // The read lock covers creating the editor and copying its records; the finally block
        // releases it even when editColumns throws.
        `object`.sheetEngineWrapper.lockForRead()
        try {
            // The argument is true only when no change was restored from saved state.
            this.oldColumnsEditor =
                this.`object`.editColumns(!this.hasChanged)
            this.columnRecordList.addAll(this.oldColumnsEditor)
            this.columnListView.setItems(
                this.columnRecordList, this.areDependenciesEnabled,
                this.isResourceManagementEnabled,
                this.isMultiPicklistEnabled
            )

            this.columnListView.setOnChangedListListener(object :
                CytefenDragSortListView.OnChangedListListener<OldColumnsEditor.ColumnRecord> {
                // Each list change leaves edit mode, mirrors the change into the editor at the
                // same index and marks the activity changed.
                override fun onRemovedItem(index: Int) {
                    columnListView.switchToViewMode()
                    oldColumnsEditor.delete(index)
                    this@ColumnListActivity.setChanged()
                }

                override fun onAddedItem(
                    index: Int,
                    item: OldColumnsEditor.ColumnRecord
                ) {
                    columnListView.switchToViewMode()
                    setDefaultTitle(item)
                    oldColumnsEditor.addBefore(index, item)
                    this@ColumnListActivity.setChanged()
                }

                override fun onMovedItem(fromIndex: Int, toIndex: Int) {
                    columnListView.switchToViewMode()
                    var adjustedToIndex = toIndex
                    // The list reports the final position while the editor expects the index to
                    // insert before; moving from 1 to 3 calls move(1, 4), and moving from 3 to 1
                    // calls move(3, 1).
                    if (adjustedToIndex >= fromIndex) ++adjustedToIndex // add after == add before + 1

                    oldColumnsEditor.move(fromIndex, adjustedToIndex)
                    this@ColumnListActivity.setChanged()
                }

                // A horizontal drag only marks a row for deletion when the column is deletable;
                // other rows are left as they are.
                override fun onDraggingHorizontally(index: Int) {
                    val item = columnListView.getItem(index) as OldColumnsEditor.ColumnRecord

                    if (ColumnType.isDeletable(
                            item,
                            areDependenciesEnabled,
                            isResourceManagementEnabled
                        )
                    ) {
                        columnListView.markForDeletion(index)
                    }
                }

                override fun onTapped() {
                    // Reset the list's edit state once the current event has been handled.
                    handler.post(object : Runnable {
                        override fun run() {
                            columnListView.switchToViewMode()
                            columnListView.clearRemoveView()
                            columnListView.clearNewView()
                        }
                    })
                }
            })

            this.columnListView.setOnColumnChangedListener(object :
                ColumnListView.OnColumnChangedListener {
                override fun onNameChanged(
                    columnRecord: OldColumnsEditor.ColumnRecord,
                    columnName: String,
                    columnNameView: ColumnNameView
                ) {
                    // The name is set as a user title, with false for the second argument, so
                    // setDefaultTitle later leaves it alone.
                    columnRecord.setTitle(columnName, false)
                    this@ColumnListActivity.setChanged()
                    // Context menus are off for one second after a rename, then re-registered by
                    // the delayed post below.
                    unregisterForContextMenu(columnListView)
                    // The result is ignored here; validate only refreshes the list and shows a
                    // toast about missing or duplicate names.
                    validate()

                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed(Runnable {
                        registerForContextMenu(columnListView)
                    }, 1000)
                }

                // setChanged runs for every type selection, including the types that make no
                // change.
                override fun onTypeSelected(
                    columnRecord: OldColumnsEditor.ColumnRecord,
                    columnType: ColumnType
                ) {
                    Logger.d("Column type selected: %s", columnType.toString())
                    setChanged()

                    // Types that need no more input are converted at once, retitled and redrawn
                    // with setItems; AUTO_NUMBER, SYMBOLS and the dropdown types open a picker and
                    // are applied in onActivityResult.
                    when (columnType) {
                        ColumnType.AUTO_NUMBER -> {
                            /* Pass this record's current auto-number along to the auto-number
                             * picker where the user can change it.
                             */

                            val columnIndex = this.getColumnIndex(columnRecord)
                            // Stays null unless the column already holds an auto-number, so the
                            // picker starts empty for other column types.
                            var initialAutoNumber: AutoNumber? = null
                            if (columnRecord.type is SheetColumnType.AutoNumber) {
                                initialAutoNumber =
                                    (columnRecord.type as SheetColumnType.AutoNumber).getAutoNumber()
                            }
                            AutoNumberPickerActivity.startForResult(
                                this@ColumnListActivity,
                                columnRecord.title,
                                columnType,
                                AutoNumberHolder(initialAutoNumber),
                                columnIndex,
                                ColumnListActivity.Companion.AUTO_NUMBER_LIST
                            )
                        }

                        ColumnType.CREATED_DATE -> {
                            columnRecord.makeSystemCreated()
                            setDefaultTitle(columnRecord)
                            columnListView.setItems(
                                columnRecordList,
                                areDependenciesEnabled,
                                isResourceManagementEnabled,
                                isMultiPicklistEnabled
                            )
                        }

                        ColumnType.MODIFIED_DATE -> {
                            columnRecord.makeSystemModified()
                            setDefaultTitle(columnRecord)
                            columnListView.setItems(
                                columnRecordList,
                                areDependenciesEnabled,
                                isResourceManagementEnabled,
                                isMultiPicklistEnabled
                            )
                        }

                        ColumnType.MODIFIED_BY -> {
                            columnRecord.makeSystemModifiedBy()
                            setDefaultTitle(columnRecord)
                            columnListView.setItems(
                                columnRecordList,
                                areDependenciesEnabled,
                                isResourceManagementEnabled,
                                isMultiPicklistEnabled
                            )
                        }

                        ColumnType.CREATED_BY -> {
                            columnRecord.makeSystemCreatedBy()
                            setDefaultTitle(columnRecord)
                            columnListView.setItems(
                                columnRecordList,
                                areDependenciesEnabled,
                                isResourceManagementEnabled,
                                isMultiPicklistEnabled
                            )
                        }

                        ColumnType.CHECKBOX -> {
                            columnRecord.makeBoolean(SheetColumnType.Boolean.Type.Checkbox)
                            setDefaultTitle(columnRecord)
                            columnListView.setItems(
                                columnRecordList,
                                areDependenciesEnabled,
                                isResourceManagementEnabled,
                                isMultiPicklistEnabled
                            )
                        }

                        // These types are accepted here but leave the record as it is.
                        ColumnType.PROJECT_DATE, ColumnType.PREDECESSOR, ColumnType.DURATION, ColumnType.ABSTRACT_DATETIME -> {}

                        ColumnType.DATE -> {
                            columnRecord.makeDate()
                            setDefaultTitle(columnRecord)
                            columnListView.setItems(
                                columnRecordList,
                                areDependenciesEnabled,
                                isResourceManagementEnabled,
                                isMultiPicklistEnabled
                            )
                        }

                        ColumnType.SYMBOLS -> {
                            val columnIndex = this.getColumnIndex(columnRecord)
                            val recordType = columnRecord.type

                            var symbolToSelect: SymbolListView.ColumnSymbol? = null

                            /* Get the symbol from the model... then get the corresponding symbol in the ones
                             * we support.
                             */
                            if (recordType is SheetColumnType.Boolean) {
                                val type = recordType.getType()
                                symbolToSelect = s_booleanMap.get(type)
                            } else if (recordType is SheetColumnType.Symbol) {
                                val type = recordType.getType()
                                symbolToSelect = s_symbolMap.get(type)
                            }

                            SymbolPickerActivity.startForResult(
                                this@ColumnListActivity,
                                columnRecord.title,
                                columnType,
                                symbolToSelect,
                                columnIndex,
                                SYMBOL_LIST
                            )
                        }

                        ColumnType.TEXT_NUMBER -> {
                            columnRecord.makeTextNumber()
                            setDefaultTitle(columnRecord)
                            columnListView.setItems(
                                columnRecordList,
                                areDependenciesEnabled,
                                isResourceManagementEnabled,
                                isMultiPicklistEnabled
                            )
                        }

                        ColumnType.DROPDOWN_LIST, ColumnType.MULTI_DROPDOWN_LIST -> {
                            val index = this.getColumnIndex(columnRecord)
                            val type = columnRecord.type
                            val freeListTypeToSelect =
                                if (type is SheetColumnType.FreeList) type else null
                            var optionsToSelect: Array<String?>? = null
                            var isMulti = false

                            /* Depending on what type of column this was before, we will pass in the appropriate info,
                             * such as a list of options, as well as the type of free list this was.
                             */

                            if (freeListTypeToSelect != null) {
                                optionsToSelect =
                                    (columnRecord.type as SheetColumnType.FreeList).getOptions()
                                isMulti =
                                    freeListTypeToSelect.doesAllowMultiple() == (columnType == ColumnType.DROPDOWN_LIST)

                            } else {
                                val original: SheetColumnType? = columnRecord.original?.getType()
                                val symbolType =
                                    if (columnRecord.type is SheetColumnType.Symbol)
                                        (columnRecord.type as SheetColumnType.Symbol).getType()
                                    else
                                        null
                                val booleanType =
                                    if (columnRecord.type is SheetColumnType.Boolean)
                                        (columnRecord.type as SheetColumnType.Boolean).getType()
                                    else
                                        null
                                val existingFreeListType =
                                    if (original is SheetColumnType.FreeList)
                                        original
                                    else
                                        null

                                if (symbolType != null) {
                                    optionsToSelect = getSymbolOptions(symbolType)
                                } else if (booleanType != null) {
                                    optionsToSelect = getBooleanOptions(booleanType)
                                } else if (existingFreeListType != null) {
                                    optionsToSelect = existingFreeListType.options
                                    isMulti =
                                        existingFreeListType.doesAllowMultiple() == (columnType == ColumnType.DROPDOWN_LIST)
                                }
                            }

                            // Options are joined with a '\n' after each one, the format
                            // onActivityResult splits; with no options the string is empty.
                            val sb = StringBuilder()
                            if (optionsToSelect != null) {
                                for (option in optionsToSelect) {
                                    sb.append(option).append('\n')
                                }
                            }

                            // True when the requested dropdown type differs from the type the
                            // column has now.
                            val isEditingColumn =
                                columnType != ColumnType.fromColumn(
                                    columnRecord
                                )

                            // Only pass along multi-select option if the feature is enabled.
                            val multiPicklistEnabledOrColumnNotMulti: Boolean =
                                isMultiPicklistEnabled
                                    || (columnType
                                    != ColumnType.MULTI_DROPDOWN_LIST)

                            DropdownListActivity.startForResult(
                                this@ColumnListActivity,
                                columnRecord.title,
                                columnType,
                                sb.toString(),
                                isMulti,
                                multiPicklistEnabledOrColumnNotMulti,
                                isEditingColumn,
                                index,
                                DROPDOWN_LIST
                            )
                        }

                        ColumnType.CONTACT_LIST -> {
                            columnRecord.makeContactList()
                            setDefaultTitle(columnRecord)
                            columnListView.setItems(
                                columnRecordList,
                                areDependenciesEnabled,
                                isResourceManagementEnabled,
                                isMultiPicklistEnabled
                            )
                        }
                    }
                }

                // Position in columnRecordList found with indexOf, or -1 if the record isn't
                // there; onActivityResult ignores -1.
                fun getColumnIndex(columnRecord: OldColumnsEditor.ColumnRecord): Int {
                    return columnRecordList.indexOf(columnRecord)
                }
            })
        } finally {
            `object`.sheetEngineWrapper.unlockForRead()
        }
    }

    /**
     * Asks the editor for name problems and returns false if any name is missing or duplicated,
     * showing one toast that covers both cases.
     */
    private fun validate(): Boolean {
        val results = oldColumnsEditor.validate()
        // Redraws the list after validation so it shows the current records.
        this.columnListView.notifyDataSetChanged()
        val message: String
        val valid = results.contains(OldColumnsEditor.Validation.INVALID_NAMES) == false
                && results.contains(OldColumnsEditor.Validation.DUPLICATE_NAMES) == false
        // Both problems together get one combined message; the empty message is used only when the
        // result is valid, and then no toast appears.
        if (results.contains(OldColumnsEditor.Validation.INVALID_NAMES) == true
            && results.contains(OldColumnsEditor.Validation.DUPLICATE_NAMES) == true
        ) message =
            this.getString(R.string.column_name_in_use_and_required)
        else if (results.contains(OldColumnsEditor.Validation.INVALID_NAMES) == true)  /* Missing name */
            message = this.getString(R.string.column_name_required)
        else if (results.contains(OldColumnsEditor.Validation.DUPLICATE_NAMES) == true)  /* Duplicate name */
            message = this.getString(R.string.column_name_in_use)
        else message =
            ""

        if (!valid) {
            val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
            // The toast sits at the top of the screen, 60 dp down, converted to pixels for the
            // device.
            toast.setGravity(
                Gravity.TOP,
                0,
                ScaleUtils.pixelsFromDips(this, 60)
            )
            toast.show()
        }
        return valid
    }

    /**
     * Gives a new, default-titled column a unique title based on its system type; renamed or
     * existing columns keep their titles.
     */
    private fun setDefaultTitle(columnRecord: OldColumnsEditor.ColumnRecord) {
        // We can't modify the default title of an existing column.
        if (!columnRecord.isDefaultTitle || !columnRecord.isNew) {
            return
        }

        val type = columnRecord.type
        val systemType = type.getSystemType()
        val baseTitleId: Int
        val startCounter: Int
        // Plain columns start numbering at 2, so the first candidate uses "2"; system columns
        // start at 0, so the first candidate has an empty number.
        when (systemType!!) {
            SheetColumnType.SystemType.NONE -> {
                startCounter = 2
                baseTitleId = R.string.new_column
            }

            SheetColumnType.SystemType.CREATED_BY -> {
                startCounter = 0
                baseTitleId = R.string.new_created_by_column
            }

            SheetColumnType.SystemType.CREATED_DATE -> {
                startCounter = 0
                baseTitleId = R.string.new_created_date_column
            }

            SheetColumnType.SystemType.MODIFIED_BY -> {
                startCounter = 0
                baseTitleId = R.string.new_modified_by_column
            }

            SheetColumnType.SystemType.MODIFIED_DATE -> {
                startCounter = 0
                baseTitleId = R.string.new_modified_date_column
            }

            SheetColumnType.SystemType.AUTO_NUMBER -> {
                startCounter = 0
                baseTitleId = R.string.new_auto_number_column
            }
        }
        // Case-insensitive set, so a title that differs only in letter case also counts as taken.
        val existingTitles = TreeSet<String?>(kotlin.Comparator { lhs, rhs ->
            lhs!!.compareTo(
                rhs!!,
                true
            )
        })
        // Titles come from the editor's records, not from columnRecordList; the record being
        // titled is skipped so it doesn't clash with itself.
        for (existingColumn in oldColumnsEditor) {
            // Don't conflict with any column except the one being edited.
            if (existingColumn != columnRecord) {
                existingTitles.add(existingColumn.title)
            }
        }

        var counter = startCounter
        val partialTitle: String =
            if (counter > 0) String.format("%d", counter) else ""

        var title = this.getString(baseTitleId, partialTitle)
        // Counts up until the title is free: if a created-by column's unnumbered title is taken,
        // the next try uses "1", then "2", and so on.
        while (existingTitles.contains(title)) {
            ++counter
            title = this.getString(baseTitleId, String.format("%d", counter))
        }

        // Set with true, marking it as a default title so later type changes can retitle it again.
        columnRecord.setTitle(title, true)
    }

    /**
     * Marks the columns as changed, takes the grid edit lock through AppController and rebuilds
     * the options menu.
     */
    private fun setChanged() {
        this.hasChanged = true

        AppController.getInstance().gridEditLock(`object`)

        this.invalidateOptionsMenu()
    }

    companion object {
        /** Saved-state key for whether the columns have been changed  */
        private val STATE_CHANGED: String = "has_changed_detail_type"

        private val SYMBOL_LIST = 1
        private val DROPDOWN_LIST = 1
        private val AUTO_NUMBER_LIST = 1

        /** Argument tag holding the symbol name to be return to this activity.  */
        private val SYMBOL_TYPE_EXTRA: String = "symbol_type_extra"

        /** Argument tag holding the dropdown list option names to be return to this activity.  */
        private val DROPDOWN_OPTIONS_EXTRA: String = "dropdown_options_extra"

        /** Argument tag holding AutoNumber to be return to this activity.  */
        private val AUTO_NUMBER_EXTRA: String = "auto_number_extra"

        /** Argument tag for the column index  */
        private val INDEX_EXTRA: String = "column_index_extra"

        /** Argument tag for the column type  */
        private val COLUMN_TYPE_EXTRA: String = "column_type_extra"

        /** Mapping of smsheet's list of Symbols to our list of icons we support.  */
        private val s_symbolMap: EnumMap<SheetColumnType.Symbol.Type, SymbolListView.ColumnSymbol> =
            EnumMap<SheetColumnType.Symbol.Type, SymbolListView.ColumnSymbol>(
                SheetColumnType.Symbol.Type::class.java
            )
        /**
         * The companion init fills these two maps in reverse, from model symbol or boolean type
         * back to the ColumnSymbol shown in the picker.
         */
        private val s_booleanMap: EnumMap<SheetColumnType.Boolean.Type, SymbolListView.ColumnSymbol> =
            EnumMap<SheetColumnType.Boolean.Type, SymbolListView.ColumnSymbol>(
                SheetColumnType.Boolean.Type::class.java
            )

        init {
            // Each ColumnSymbol goes into exactly one map: the symbol map when it has a symbol
            // type, otherwise the boolean map under its boolean type.
            for (columnSymbol in SymbolListView.ColumnSymbol.values()) {
                val symbolType: SheetColumnType.Symbol.Type? = columnSymbol.symbolType

                if (symbolType != null) {
                    s_symbolMap.put(symbolType, columnSymbol)
                } else {
                    s_booleanMap.put(columnSymbol.booleanType, columnSymbol)
                }
            }
        }

        /**
         * Starts this activity for the grid that the locator identifies; fillIntent puts the
         * locator into the intent for the base class to read.
         */
        fun startForResult(activity: Activity, gridLocator: Locator<SheetGrid>, requestCode: Int) {
            val intent = Intent(activity, ColumnListActivity::class.java)
            fillIntent(intent, gridLocator)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
