/*
 * Holds an editable copy of a sheet's column list and sends the edits to the server as one batch.
 * The constructor copies every engine column into a ColumnRecord. add, addBefore, move and delete
 * change that list, lower _firstDirtyIndex, and record the server ids of deleted existing columns
 * in _deleted. validate flags blank and case-insensitive duplicate titles. commitAsync runs
 * BatchCall through the session, and the suspending commit runs OldColumnsEditorBatchCall. Both
 * issue the deletes first, then an add or update for each record that needs one, and then reload
 * the grid. close releases every record and tells the grid to reset its editor.
 */
package com.cytefen.android.model

import com.cytefen.android.logger.Logger
import com.cytefen.android.model.remote.requests.AddColumnCall
import com.cytefen.android.model.remote.requests.DeleteColumnCall
import com.cytefen.android.model.remote.requests.SimpleCall
import com.cytefen.android.model.remote.requests.SuspendingCallable
import com.cytefen.android.model.remote.requests.UpdateColumnCall
import com.cytefen.android.util.AsyncResult
import com.cytefen.android.util.AsyncUtil
import com.cytefen.android.util.Comparison
import com.cytefen.android.util.await
import com.cytefen.smsheet.AutoNumber
import com.cytefen.smsheet.ColumnInfo
import com.cytefen.smsheet.ColumnType
import com.cytefen.smsheet.ColumnType.CellType
import com.cytefen.smsheet.ColumnType.SystemType
import com.cytefen.smsheet.async.CallbackFuture

import java.io.IOException
import java.util.ArrayList
import java.util.Collections
import java.util.HashSet
import java.util.LinkedList
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

import kotlin.coroutines.coroutineContext
import kotlin.math.min

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class OldColumnsEditor(private val _grid: SheetGrid) : Iterable<OldColumnsEditor.ColumnRecord> {

    /**
     * Records in display order; a record's list index is the position passed to extract and sent
     * to the server.
     */
    private val _columns: MutableList<ColumnRecord>
    /**
     * Server ids of removed records that had an original ColumnInfo; records created in the editor
     * never reach this list.
     */
    private val _deleted: MutableList<Long> = LinkedList()
    /**
     * Lowest position whose index may have shifted since the editor was built; Int.MAX_VALUE means
     * no structural change, so only records with isModified are sent. Every record at or after
     * this index is re-sent even if unchanged, because its position may differ from the server's.
     */
    private var _firstDirtyIndex = Int.MAX_VALUE

    /**
     * Snapshots each of the engine's width columns, filling a fresh ColumnInfo per index through
     * getColumn.
     */
    init {
        val sheet = _grid.sheetEngineWrapper
        val n = sheet.width
        _columns = ArrayList(n)
        for (c in 0 until n) {
            val colInfo = ColumnInfo()
            sheet.getColumn(c, sheet.sheetId, colInfo)
            _columns.add(ColumnRecord(colInfo))
        }
    }

    /**
     * temp is kept sorted by case-insensitive title, so a binary search finds an earlier record
     * with the same title. For "Task" then "task", the second search hits the first, and both
     * records and any later match are marked invalid. Blank or whitespace-only titles get
     * INVALID_NAMES and are never inserted into temp. The returned set is empty when every title
     * passes.
     */
    fun validate(): Set<Validation> {
        val errors = HashSet<Validation>(2)
        val comparator = { lhs: ColumnRecord, rhs: ColumnRecord -> lhs.title.compareTo(rhs.title, ignoreCase = true) }
        val temp = ArrayList<ColumnRecord>()
        for (c in _columns) {
            val title = c.title
            if (title.trim().isEmpty()) {
                errors.add(Validation.INVALID_NAMES)
                c.isValid = false
            } else {
                // When no match is found, binarySearch returns -(insertion point) - 1, so -p - 1
                // below recovers the slot that keeps temp sorted. For temp ["A", "C"] and "B", p
                // is -2 and "B" goes in at index 1.
                val p = Collections.binarySearch(temp, c, comparator)
                if (p >= 0) {
                    errors.add(Validation.DUPLICATE_NAMES)
                    c.isValid = false
                    temp[p].isValid = false
                } else {
                    c.isValid = true
                    temp.add(-p - 1, c)
                }
            }
        }
        return errors
    }

    /**
     * Hands out the backing list's own mutable iterator; removing through it skips the _deleted
     * and _firstDirtyIndex bookkeeping that delete performs.
     */
    override fun iterator(): MutableIterator<ColumnRecord> {
        return _columns.iterator()
    }

    /**
     * Every record from idx onward shifts one place right, so idx becomes the lowest dirty
     * position.
     */
    fun addBefore(idx: Int, record: ColumnRecord): ColumnRecord {
        _columns.add(idx, record)
        _firstDirtyIndex = min(_firstDirtyIndex, idx)
        return record
    }

    /**
     * Only the appended slot changes position; with five records after the add, the dirty index
     * drops to at most 4.
     */
    fun add(record: ColumnRecord): ColumnRecord {
        _columns.add(record)
        _firstDirtyIndex = min(_firstDirtyIndex, _columns.size - 1)
        return record
    }

    /**
     * Removing first shifts later indices left, so a forward target is reduced by one. Moving
     * fromIdx 1 to before 4 inserts at 3 and marks 1 dirty; moving fromIdx 4 to before 1 inserts
     * at 1 and marks 1 dirty.
     */
    fun move(fromIdx: Int, toBeforeIdx: Int) {
        val c = _columns.removeAt(fromIdx)
        val insertIdx = if (toBeforeIdx > fromIdx) toBeforeIdx - 1 else toBeforeIdx
        _columns.add(insertIdx, c)
        _firstDirtyIndex = min(_firstDirtyIndex, min(fromIdx, insertIdx))
    }

    /**
     * Later records shift left, so idx becomes dirty. The server id is queued only for existing
     * columns, and the record is closed in the finally block, so it must not be used again.
     */
    fun delete(idx: Int) {
        val c = _columns.removeAt(idx)
        _firstDirtyIndex = min(_firstDirtyIndex, idx)
        try {
            val id = c.id
            id?.let { oldId -> _deleted.add(oldId) }
        } finally {
            c.close()
        }
    }

    /**
     * Returns whatever future the session's asyncExecute gives for a new BatchCall, which reads
     * the editor's live lists when it runs.
     */
    fun commitAsync(): CallbackFuture<*> {
        return _grid.session.asyncExecute(BatchCall())
    }

    /**
     * Commits the pending column changes on the IO dispatcher.
     */
    suspend fun commit(): AsyncResult<Void> {
        // A CancellationException is logged and rethrown so coroutine cancellation still
        // propagates; any other exception is logged and returned as a failed AsyncResult instead
        // of being thrown.
        try {
            Logger.d("getAsyncResult begin ${coroutineContext[Job]} ${Thread.currentThread().name}")
            return withContext(Dispatchers.IO) {
                // The inner call gets the editor's own list and deleted ids; on success the result
                // wraps request()'s null with the error flag false.
                AsyncResult<Void>(OldColumnsEditorBatchCall(_grid, _columns, _deleted).request(), false, null)
            }
        } catch (e: CancellationException) {
            Logger.d("getAsyncResult cancel ${coroutineContext[Job]} ${Thread.currentThread().name}")
            throw e
        } catch (e: Exception) {
            Logger.e(e,"getAsyncResult exception ${coroutineContext[Job]}  ${Thread.currentThread().name}")
            return AsyncResult<Void>(null, true, e)
        }
    }

    /**
     * Leaves the list empty; the editor is not meant for further edits after this.
     */
    fun close() {
        for (c in _columns) c.close()
        _columns.clear()
        _grid.resetColumnsEditor()
    }

    /**
     * Blocking batch: each remote future is awaited with get before the next call is issued, so
     * the server sees the deletes and then the column writes in list order.
     */
    private inner class BatchCall : Callable<Void?> {
        @Throws(IOException::class, InterruptedException::class)
        override fun call(): Void? {
            val session = _grid.session
            val sheet = _grid.engineSheet
            val sheetId = sheet.sheetId

            if (!_deleted.isEmpty()) {
                for (d in _deleted) {
                    // When waiting is interrupted, the pending remote call is cancelled and the
                    // interrupt is rethrown.
                    val da = _grid.remoteExecute(DeleteColumnCall(session.getCallContext(), sheetId, d, session.isKMMSheetEngineEnabled))
                    try {
                        da.get()
                    } catch (e: InterruptedException) {
                        da.cancel(true)
                        throw e
                    } catch (e: ExecutionException) {
                        // Unwraps the remote failure: an IOException or RuntimeException cause is
                        // rethrown as is, and any other cause is wrapped in a RuntimeException.
                        var t = e.cause
                        if (t is IOException) {
                            throw t
                        } else if (t !is RuntimeException) {
                            throw RuntimeException(t)
                        }
                        throw t
                    } catch (e: CancellationException) {
                        // A cancelled delete stops the remaining deletes, but the column writes
                        // below still run.
                        break
                    }
                }
            }

            val n = _columns.size
            for (idx in 0 until n) {
                val c = _columns[idx]
                // A record is sent when its title or type changed, or when its position is at or
                // after the first shifted index.
                if (c.isModified || idx >= _firstDirtyIndex) {
                    val cdef = c.extract(idx)
                    val a: Future<*>
                    val id = c.id
                    // A record without a server id is new, so it is added at its position;
                    // otherwise it is updated in place by id.
                    if (id == null) {
                        a = _grid.remoteExecute(AddColumnCall(session.getCallContext(), sheetId, cdef, null, session.isKMMSheetEngineEnabled))
                    } else {
                        a = _grid.remoteExecute(UpdateColumnCall(session.getCallContext(), sheetId, id, cdef, null, session.isKMMSheetEngineEnabled))
                    }
                    try {
                        a.get()
                    } catch (e: InterruptedException) {
                        a.cancel(true)
                        throw e
                    } catch (e: ExecutionException) {
                        var t = e.cause
                        if (t is IOException) {
                            throw t
                        } else if (t !is RuntimeException) {
                            throw RuntimeException(t)
                        }
                        throw t
                    } catch (e: CancellationException) {
                        break // proceed to load
                    }

                }
            }
            // Blocks until the grid has reloaded with the server's state before the call
            // completes.
            AsyncUtil.waitFor(_grid.load(true))
            return null
        }
    }

    /**
     * Suspending counterpart of BatchCall: it calls each request directly in the same order, with
     * no local handling, so any failure propagates to commit, which turns it into a failed
     * AsyncResult.
     */
    private inner class OldColumnsEditorBatchCall(private val _grid: SheetGrid, private val _columns: List<ColumnRecord>, private val _deleted: List<Long>) : SuspendingCallable<Void?> {

        override suspend fun request(): Void? {
            val sheet = _grid.engineSheet
            val sheetId = sheet.sheetId
            val session = _grid.session

            if (!_deleted.isEmpty()) {
                for (d in _deleted) {
                    val call: SimpleCall<Boolean> = DeleteColumnCall(session.callContext, sheetId, d, session.isKMMSheetEngineEnabled)
                    call.request()
                }
            }

            var idx = 0
            val n = _columns.size
            while (idx < n) {
                val c = _columns[idx]
                // Same send rule as BatchCall; a skipped multi-select picklist still advances idx,
                // so later records keep their positions.
                if (c.isModified || idx >= _firstDirtyIndex) {
                    val cdef = c.extract(idx)
                    val id = c.id
                    val type = c.type
                    // multi-select picklists are skipped when the grid does not support them
                    if (!_grid.isMultiPicklistEnabled && type is ColumnType.FreeList && type.doesAllowMultiple()) {
                        idx++
                        continue
                    }
                    val call: SimpleCall<Boolean>
                    if (id == null) {
                        call = AddColumnCall(session.callContext, sheetId, cdef, null, session.isKMMSheetEngineEnabled)
                    } else {
                        call = UpdateColumnCall(session.callContext, sheetId, id, cdef, null, session.isKMMSheetEngineEnabled)
                    }
                    call.request()

                }
                idx++
            }
            // The load result is cast so it can be awaited without blocking the coroutine's
            // thread.
            @Suppress("UNCHECKED_CAST")
            val futureRefresh = _grid.load(true) as CallbackFuture<Any?>
            futureRefresh.await()
            return null
        }
    }

    /**
     * Pairs an optional engine ColumnInfo with pending title and type overrides; each getter falls
     * back to the original when no override is set.
     */
    class ColumnRecord {
        /**
         * Releases the original snapshot and any pending type; the editor calls this from delete
         * and close.
         */
        internal fun close() {
            original?.close()
            _type?.close()
        }

        /**
         * A null _title means unchanged; a new record always has one set by its constructor.
         */
        val title: String
            get() = if (_title != null) _title as String else original!!.title

        val isDefaultTitle: Boolean
            get() = _defaultTitle

        /**
         * Requires either a pending type or an original, and the record constructors guarantee one
         * of the two.
         */
        val type: ColumnType
            get() = if (_typeModified) _type!! else original!!.type

        /**
         * This flag and the ones below are read from the original column; a record created in the
         * editor reports false.
         */
        val isHidden: Boolean
            get() {
                original?.let {
                    return it.isHidden
                }
                return false
            }

        val isPrimary: Boolean
            get() {
                original?.let {
                    return it.isPrimary
                }
                return false
            }

        val isLocked: Boolean
            get() {
                original?.let {
                    return it.isLocked
                }
                return false
            }

        val isNonDeletableDependencyColumn: Boolean
            get() {
                original?.let {
                    return it.isNonDeletableDependencyColumn
                }
                return false
            }

        val isNonModifiableDependencyColumn: Boolean
            get() {
                original?.let {
                    return it.isNonModifiableDependencyColumn
                }
                return false
            }

        val isResourceManagementColumn: Boolean
            get() {
                original?.let {
                    return it.isResourceManagementColumn
                }
                return false
            }

        val isBaseline: Boolean
            get() = original?.let { com.cytefen.android.model.util.ColumnInfoUtils.isBaselineColumn(it.tags) } ?: false

        /**
         * For new records this is false; otherwise it checks the original's tag bits 4 and 8.
         */
        val isProjectDate: Boolean
            get() {
                original?.let {
                    val tags = it.tags
                    return (tags and 4) != 0 || (tags and 8) != 0
                }
                return false
            }

        val isNew: Boolean
            get() = original == null


        /**
         * Builds a column that does not exist yet; marking the type modified makes isModified
         * true, so commit always sends it as an add.
         */
        constructor(title: String, columnType: ColumnType = ColumnType.TextNumber.instance()) {
            _title = title
            _type = columnType;
            _typeModified = true
            original = null
            _valid = true
            _defaultTitle = true
        }

        /**
         * Wraps an existing column with no overrides, so it is sent only if edited or shifted.
         */
        constructor(columnInfo: ColumnInfo) {
            original = columnInfo
            _valid = true
        }

        fun setTitle(title: String, isDefault: Boolean) {
            // A title equal to the original clears the override, but _titleModified is still set,
            // so the record counts as modified and is re-sent.
            _title = if (original == null || !Comparison.equals(title, original!!.title)) title else null
            _defaultTitle = isDefault
            _titleModified = true
        }

        fun makeTextNumber() {
            _type = ColumnType.TextNumber.instance()
            _typeModified = true
        }

        /**
         * Keeps multi-select only when the original column was already a multi-select contact
         * list; a new record always becomes single-select.
         */
        fun makeContactList() {
            val originalType = original?.type
            val multiple = originalType is ColumnType.ContactList && originalType.doesAllowMultiple()
            _type = if (multiple) ColumnType.ContactList.multiInstance() else ColumnType.ContactList.instance()
            _typeModified = true
        }

        fun makeDate() {
            _type = ColumnType.Date.instance()
            _typeModified = true
        }

        /**
         * Options are turned into strings in iteration order, and that order is kept for the
         * server.
         */
        fun makePickList(options: Iterable<CharSequence>) {
            val rawOptions = options.map { it.toString() }.toTypedArray<String>();
            _type = ColumnType.FreeList.instance(*rawOptions)
            _typeModified = true
        }

        fun makeMultiFreeList(options: Iterable<CharSequence>) {
            val rawOptions = options.map { it.toString() }.toTypedArray<String>();
            _type = ColumnType.FreeList.multiInstance(*rawOptions)
            _typeModified = true
        }

        fun makeBoolean(type: ColumnType.Boolean.Type) {
            _type = ColumnType.Boolean.instance(type)
            _typeModified = true
        }

        fun makeSymbols(type: ColumnType.Symbol.Type, options: Array<String>) {
            _type = ColumnType.Symbol.instance(type, *options)
            _typeModified = true
        }

        /**
         * The starting number is sent only when extract sees an AUTO_NUMBER system type.
         */
        fun makeAutoNumber(autoNumber: AutoNumber, startingNumber: Int?) {
            _type = ColumnType.AutoNumber.instance(autoNumber)
            _typeModified = true
            _startingNumber = startingNumber
        }

        fun makeSystemModified() {
            _type = ColumnType.ModifiedDate.instance()
            _typeModified = true
        }

        fun makeSystemCreated() {
            _type = ColumnType.CreatedDate.instance()
            _typeModified = true
        }

        fun makeSystemModifiedBy() {
            _type = ColumnType.ModifiedBy.instance()
            _typeModified = true
        }

        fun makeSystemCreatedBy() {
            _type = ColumnType.CreatedBy.instance()
            _typeModified = true
        }

        /**
         * True after any setter or title change, even one that restores the original value.
         */
        val isModified: Boolean
            get() = _titleModified || _typeModified

        /**
         * Null for new records, which makes commit add the column rather than update it.
         */
        internal val id: Long?
            get() = if (original == null) null else original!!.columnId

        /**
         * Set only by validate; records start valid.
         */
        var isValid: Boolean
            get() = _valid
            internal set(valid) {
                _valid = valid
            }

        /**
         * Maps the effective type to server names: altType comes from the system type and typeName
         * from the cell type. A Weather symbol column becomes typeName "PICKLIST" with symbol
         * "WEATHER". A Star boolean becomes "CHECKBOX" with symbol "STAR". A cell type with no
         * case here gives a null typeName.
         */
        internal fun extract(idx: Int): ColumnDef {
            val type = type
            val title = title
            var options: List<String>? = null
            var symbol: String? = null
            var typeName: String? = null
            var autoNumber: AutoNumber? = null
            var startingNumber: Int? = null

            val altType: String?

            when (type.systemType) {
                SystemType.AUTO_NUMBER -> {
                    altType = "AUTO_NUMBER"
                    autoNumber = (type as ColumnType.AutoNumber).autoNumber
                    startingNumber = _startingNumber
                }
                SystemType.CREATED_BY -> altType = "CREATED_BY"
                SystemType.CREATED_DATE -> altType = "CREATED_DATE"
                SystemType.MODIFIED_BY -> altType = "MODIFIED_BY"
                SystemType.MODIFIED_DATE -> altType = "MODIFIED_DATE"
                else -> altType = null
            }

            when (type.cellType) {
                CellType.TEXT_NUMBER -> typeName = "TEXT_NUMBER"
                CellType.DATE -> typeName = "DATE"
                CellType.DATE_TIME -> typeName = "DATETIME"
                CellType.PROJECT_DATE -> typeName = "ABSTRACT_DATETIME"
                CellType.PROJECT_DURATION -> typeName = "DURATION"
                CellType.PROJECT_PREDECESSORS -> typeName = "PREDECESSOR"
                CellType.CONTACT_LIST -> typeName = if (type is ColumnType.ContactList && type.doesAllowMultiple()) "MULTI_CONTACT_LIST" else "CONTACT_LIST"
                CellType.BOOLEAN -> {
                    symbol = booleanTypeString((type as ColumnType.Boolean).getType())
                    typeName = "CHECKBOX"
                }
                CellType.FREE_LIST -> {
                    typeName = if (type is ColumnType.FreeList && type.doesAllowMultiple()) "MULTI_PICKLIST" else "PICKLIST"
                    val fl = type as ColumnType.PickList
                    options = listOf(*fl.options)
                }
                CellType.SYMBOL -> {
                    symbol = symbolTypeString((type as ColumnType.Symbol).type)
                    // Symbol columns are sent as PICKLIST, with the symbol set given in the symbol field.
                    typeName = "PICKLIST"
                }
                else -> typeName = null
            }
            return ColumnDef(idx, title, typeName, symbol, options, altType, autoNumber, startingNumber)
        }

        /**
         * Symbol types without a case here map to null, leaving the symbol field empty.
         */
        private fun symbolTypeString(type: ColumnType.Symbol.Type): String? {
            when (type) {
                ColumnType.Symbol.Type.RYG -> return "RYG"
                ColumnType.Symbol.Type.HarveyBalls -> return "HARVEY_BALLS"
                ColumnType.Symbol.Type.Priority -> return "PRIORITY"
                ColumnType.Symbol.Type.PriorityHml -> return "PRIORITY_HML"
                ColumnType.Symbol.Type.DecisionSymbols -> return "DECISION_SYMBOLS"
                ColumnType.Symbol.Type.DecisionShapes -> return "DECISION_SHAPES"
                ColumnType.Symbol.Type.Vcr -> return "VCR"
                ColumnType.Symbol.Type.Rygb -> return "RYGB"
                ColumnType.Symbol.Type.Rygg -> return "RYGG"
                ColumnType.Symbol.Type.Weather -> return "WEATHER"
                ColumnType.Symbol.Type.Progress -> return "PROGRESS"
                ColumnType.Symbol.Type.Arrows3Way -> return "ARROWS_3_WAY"
                ColumnType.Symbol.Type.Arrows4Way -> return "ARROWS_4_WAY"
                ColumnType.Symbol.Type.Arrows5Way -> return "ARROWS_5_WAY"
                ColumnType.Symbol.Type.Directions3Way -> return "DIRECTIONS_3_WAY"
                ColumnType.Symbol.Type.Directions4Way -> return "DIRECTIONS_4_WAY"
                ColumnType.Symbol.Type.Ski -> return "SKI"
                ColumnType.Symbol.Type.Signal -> return "SIGNAL"
                ColumnType.Symbol.Type.StarRating -> return "STAR_RATING"
                ColumnType.Symbol.Type.Hearts -> return "HEARTS"
                ColumnType.Symbol.Type.Money -> return "MONEY"
                ColumnType.Symbol.Type.Effort -> return "EFFORT"
                ColumnType.Symbol.Type.Pain -> return "PAIN"
                else -> {
                }
            }
            return null
        }

        /**
         * Boolean types other than Star and Flag map to null, so a plain checkbox carries no
         * symbol.
         */
        private fun booleanTypeString(type: ColumnType.Boolean.Type): String? {
            when (type) {
                ColumnType.Boolean.Type.Star -> return "STAR"
                ColumnType.Boolean.Type.Flag -> return "FLAG"
                else -> {
                }
            }
            return null
        }

        /**
         * The engine snapshot this record started from; null for records created in the editor.
         */
        val original: ColumnInfo?
        private var _title: String? = null
        private var _defaultTitle: Boolean = false
        private var _type: ColumnType? = null
        /**
         * Only set by makeAutoNumber; null means no starting number is sent.
         */
        private var _startingNumber: Int? = null
        private var _titleModified: Boolean = false
        private var _typeModified: Boolean = false
        private var _valid: Boolean = false
    }

    /**
     * Error kinds reported by validate; both can appear in the same result set.
     */
    enum class Validation {
        DUPLICATE_NAMES, INVALID_NAMES
    }

}
