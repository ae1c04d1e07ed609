package com.cytefen.mobileshared.sheetengine.events

import com.cytefen.mobileshared.sheetengine.data.CellValue
import com.cytefen.mobileshared.sheetengine.data.Format
import com.cytefen.mobileshared.sheetengine.data.Hyperlink
import com.cytefen.mobileshared.sheetengine.data.createFromFormula
import com.cytefen.mobileshared.sheetengine.events.data.CellUpdateData
import com.cytefen.mobileshared.sheetengine.events.data.ProcessedCellEventData
import com.cytefen.mobileshared.sheetengine.events.data.RawCellEventData
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureStringValue
import com.cytefen.mobileshared.IdMasker
import com.cytefen.mobileshared.sheetengine.data.Contact
import com.cytefen.mobileshared.sheetengine.data.createFromJsonObject
import com.cytefen.mobileshared.sheetengine.events.data.GridEventData
import com.cytefen.mobileshared.sheetengine.events.data.ProcessedEventData
import com.cytefen.mobileshared.sheetengine.events.data.RowStructureItem
import com.cytefen.mobileshared.sheetengine.events.data.RowStructureUpdate
import com.cytefen.mobileshared.sheetengine.events.data.RowUpdateEventData
import com.cytefen.mobileshared.sheetengine.events.data.ServerColumnEventData
import com.cytefen.mobileshared.sheetengine.util.ensureMap
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureArrayValue
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureLongValue
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureMapValue
import com.cytefen.mobileshared.sheetengine.util.getAndEnsureArrayValue
import com.cytefen.mobileshared.sheetengine.util.getAndEnsureIntValue
import com.cytefen.mobileshared.sheetengine.util.getAndEnsureLongValue
import com.cytefen.mobileshared.sheetengine.util.getAndEnsureStringValue
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive

/**
 * False when the raw value has no formulaDefinition.
 */
fun RawCellEventData.hasContainerLinkFormula(): Boolean =
    cellValue.findAndEnsureStringValue("formulaDefinition")?.contains("=SYS_CONTAINERLINK") == true

/**
 * A given hyperlink wins; otherwise a formula becomes either a hyperlink or a raw formula, never
 * both.
 */
fun RawCellEventData.createProcessedEvent(
    cellValue: CellValue?,
    hyperlink: Hyperlink? = null
): ProcessedCellEventData {
    var createdHyperlink = hyperlink
    var createdFormula: String? = null

    // Without a given hyperlink, the formula of a non-image cell is turned into a hyperlink when possible.
    if (hyperlink == null && cellValue !is CellValue.CellImageValue) {
        // Reads the raw event map through this, not the typed cellValue parameter it shadows.
        this.cellValue.findAndEnsureStringValue("formulaDefinition")
            ?.let { formula ->
                // in case of problems parsing we still pass along the raw formula
                if (Hyperlink.createFromFormula(formula)?.let { createdHyperlink = it } == null) {
                    createdFormula = formula
                }
            }


    }

    val gridFormat1 =
        this.cellValue.findAndEnsureStringValue("gridFormat1")?.toLong()
    val gridFormat2 =
        this.cellValue.findAndEnsureStringValue("gridFormat2")?.toLong()
    // Like row formats, the incoming format needs both parts or stays null.
    val incomingFormat = if (gridFormat1 != null && gridFormat2 != null) {
        Format(gridFormat1, gridFormat2)
    } else {
        null
    }

    val cellData = CellUpdateData(
        cellValue = cellValue,
        hyperlink = createdHyperlink,
        formula = createdFormula,
        format = incomingFormat
    )

    return ProcessedCellEventData(
        gridId = gridId,
        rowId = rowId,
        columnId = columnId,
        cellUpdateData = cellData,
        timestamp = timestamp
    )
}

/**
 * Default implementation of GridEventsProcessor
 * @param sheetDataRetriever: SheetDataRetriever used to access server data
 */
internal class DefaultGridEventsProcessor(private val sheetDataRetriever: SheetDataRetriever) : GridEventsProcessor {

    /**
     * One object can serve several events for the same row. contactDisplayValues grows as more
     * contact events join it.
     */
    private data class PendingServerRequestData internal constructor(
        val rowId: Long,
        val gridId: Long,
        val contactDisplayValues : MutableList<String> = mutableListOf(), // Contacts in the Multi Contact value associated with this request.
        var request: Deferred<List<Map<*,*>>>? = null
    )

    /**
     * Contact and predecessor processing yields either a finished event or a pending request to
     * await.
     */
    private interface CellProcessingResult

    private data class PendingServerRequestDataResult(val pendingServerRequestData: PendingServerRequestData) : CellProcessingResult

    private data class ProcessedCellEventResult(val event: ProcessedCellEventData) : CellProcessingResult

    // #region - Properties

    private val currentPendingServerRequestDataItems = mutableListOf<PendingServerRequestData>()
    // If the pending server request data belongs to a container link formula cell then it's contactDisplayValues list will be empty.
    private val displayValueToContactValueMap = mutableMapOf<String, Contact>()
    /**
     * Guards currentPendingServerRequestDataItems, displayValueToContactValueMap and
     * rawEventTimestampMap, which concurrent processEvent calls share.
     */
    private val coroutineMutex = Mutex()
    /**
     * Held for the whole server round trip, separate from coroutineMutex, so cell event
     * bookkeeping is not blocked by row structure requests.
     */
    private val rowCoroutineStructureMutex = Mutex() // unique mutex used to process RowStructureUpdate data
    // Map containing the timestamp of the last cell event received for each cell.
    // This map is used to make sure we don't process events received "too late".
    // Order is important. The order in which the server receives the request is not always the same
    // the order in which it responds to it. So it is possible that an early received event handled after a cell
    // has been modified at some later time. We keep track of the cell update timestamp using this map
    // and if we receive an event for a cell which has an earlier timestamp than the last one we have we ignore it.
    private var rawEventTimestampMap = CellTimestampMap()
    /**
     * Keyed by the masked grid id as received in the event, valued by the timestamp of the last
     * row structure event handled for that grid.
     */
    private var rowStructureLastUpdateTimestampPerGrid = mutableMapOf<Long, Long>()

    // #endregion - Properties

    // #region - Public methods

    /**
     * Process an event and return an appropriate ProcessedEventData object if available
     */
    override suspend fun processEvent(eventData: GridEventData): GridEventData? {
        // Column changes cannot be applied as cell events, so the caller is told to reload the
        // whole grid through an exception rather than a return value.
        if (eventData is ServerColumnEventData) {
            throw GridRefreshRequiredException(eventData.gridId)
        }

        if (eventData is RawCellEventData) {
            return processCellEvent(eventData)
        }
        else if ((eventData is RowUpdateEventData) && (eventData.currentPosition?.rowIndex != null)) {
            return processRowPositionChangeEvent(eventData)
        }
        else {
            // Any other event data is returned to the caller as is.
            return eventData
        }
    }

    // #endregion - Public methods

    //#region - Event Processing Methods

    private suspend fun processRowPositionChangeEvent(eventData: RowUpdateEventData) : RowStructureUpdate? {
        // Make sure that only one row structure coroutine is released at a time and that --- if we have multiple
        // RowStructureUpdate coroutines to execute simultaneously, they are executed serially.
        return rowCoroutineStructureMutex.withLock {
            // Process this event only if it has the latest timestamp we receive for this grid.
            val lastTimestamp = rowStructureLastUpdateTimestampPerGrid.getOrElse(eventData.gridId, { 0L })
            // Equal timestamps are dropped as well. A grid never seen before defaults to 0, so any
            // positive timestamp is processed.
            return if (eventData.timestamp <= lastTimestamp) {
                // Return null, this event should not be processed.
                null
            } else {
                // The server expects the unmasked id, and row ids coming back are masked again
                // below.
                val gridId = IdMasker.unmask(eventData.gridId)
                // This call runs while rowCoroutineStructureMutex is held, so later row structure
                // events wait for it. If it throws, no timestamp is recorded and a later event for
                // this grid is still processed.
                val rowStructureResults = sheetDataRetriever.getRowStructure(gridId)
                val rowInfoArrayResult = rowStructureResults.getAndEnsureArrayValue("rowInfo")
                val rowInfoItems = rowInfoArrayResult.mapNotNull { it?.ensureMap() }
                val rowInfos = rowInfoItems.map {
                    RowStructureItem(
                        rowId = IdMasker.mask(it.getAndEnsureLongValue("rowId")),
                        rowOrderIndex = it.getAndEnsureIntValue("rowOrderIndex"),
                        rowHierarchyLevel = it.getAndEnsureIntValue("rowHierarchyLevel")
                    )
                }

                // Record that we have processed this RowStructureUpdate event for this grid.
                rowStructureLastUpdateTimestampPerGrid[eventData.gridId] = eventData.timestamp
                return RowStructureUpdate.createWithEvent(eventData, rowInfos)
            }
        }
    }

    /**
     * Only two-element entries whose second element is a JSON string are kept. For example,
     * [[1,"A"],[2,"B"],[3]] yields ["A","B"]. Input that is not a list of lists of primitives
     * throws.
     */
    private fun decodeMultiContactDisplayValues(dataString: String) : List<String> {
        val decoded = Json.decodeFromString<List<List<JsonPrimitive>>>(dataString)
        val displayValues = decoded
            .filter { it.size == 2 && it[1].isString }
            .map { it[1].content }
        return displayValues
    }

    // For event types that require a server request to retrieve additional data from the server we create a PendingServerRequestData object
    // to keep track of the the related request(s) (deferred objects) and refer to the event data that initiated the operation
    // We keep those objects in a list while the requests are being processed in order to find request we no longer need to make
    // in case we receive some new event data.
    private suspend fun processCellEvent(eventData: RawCellEventData): GridEventData? {

        // An event with the same timestamp as the stored one is still processed. Only strictly
        // older events are dropped.
        if (!shouldProcessRawEvent(eventData)) {
            return null
        }

        // Make sure we remember the timestamp of the last event we saw for this cell.
        val isStaleEvent = coroutineMutex.withLock {
            // The timestamp is stored before any server request, so an older event for this cell
            // that arrives while this one is still waiting is dropped by shouldProcessRawEvent.
            val currentTimestamp = rawEventTimestampMap.currentTimestamp(eventData.rowId, eventData.columnId)
            if ((currentTimestamp ?: 0L) <= eventData.timestamp) {
                rawEventTimestampMap.storeTimestamp(eventData.rowId, eventData.columnId, eventData.timestamp)
                false
            } else {
                true
            }
        }
        if (isStaleEvent) {
            return null
        }

        // A container link formula takes precedence over the cell type.
        val pendingServerRequestData = if (eventData.hasContainerLinkFormula()) {
            createTasksToRetrieveContainerLinkEventDataIfNeeded(eventData)
        } else {
            val commonCellValueData = getAndEnsureStringValue(eventData.cellValue, "cellType")
            when (commonCellValueData) {
                "USERLIST", "MULTIUSERLIST" -> createProcessedEventOrTasksToRetrieveContactEventDataIfNeeded(eventData).let {
                    // A finished event returns straight out of processCellEvent without touching
                    // the pending list.
                    when (it) {
                        is PendingServerRequestDataResult -> { it.pendingServerRequestData }
                        is ProcessedCellEventResult -> { return it.event }
                        else -> null
                    }
                }
                "PREDECESSOR" -> createProcessedEventOrTasksToRetrievePredecessorEventDataIfNeeded(eventData).let {
                    when (it) {
                        is PendingServerRequestDataResult -> { it.pendingServerRequestData }
                        is ProcessedCellEventResult ->  { return it.event }
                        else -> null
                    }
                }
                else -> {
                    // All other cell values can be processed immediately
                    val cellValue = CellValue.createComplexValueFromEventJsonObject(eventData.cellValue)
                    return eventData.createProcessedEvent(cellValue)
                }
            }
        }

        return processPendingServerRequestData(pendingServerRequestData, eventData)
    }

    /**
     * Create a PendingServerRequestData object used to execute a request to the server to retrieve the data
     * for a cell that has a multi-contact or user cell value as its value.
     */
    private suspend fun createProcessedEventOrTasksToRetrieveContactEventDataIfNeeded(eventData: RawCellEventData): CellProcessingResult {
        // A missing dataString means the cell was cleared, so a blank event is produced without a
        // server request.
        val dataString = findAndEnsureStringValue(eventData.cellValue, "dataString")

        // If display string in missing in the event it means there's no multi-contact data we should just discard this.
        return if (dataString == null) {
            ProcessedCellEventResult(eventData.createProcessedEvent(null))
        } else {
            val commonCellValueType = getAndEnsureStringValue(eventData.cellValue, "cellType")
            // A USERLIST without dataNumeric is plain text. With dataNumeric it is looked up as a
            // contact.
            val processedValue = if (commonCellValueType == "USERLIST"){
                val dataNumeric = findAndEnsureStringValue(eventData.cellValue, "dataNumeric")
                if (dataNumeric == null) {
                    CellValue.StringValue(dataString)
                } else null
            } else {
                // For MULTIUSERLIST cell types we can end up with non-contact data.
                // There is no way of knowing for sure which one of contacts vs. text value should be returned outside of examining the raw data string.
                if ((dataString.isEmpty()) || (dataString[0] != '[')) {
                    // Anything not starting with '[' is free text, the empty string included.
                    val string = unescapeFreeTextInMultiContactString(dataString)
                    CellValue.StringValue(string)
                } else {
                    null
                }
            }

            // Return the processed event.
            if (processedValue != null) {
                ProcessedCellEventResult(eventData.createProcessedEvent(processedValue))
            } else {
                // Decode the data string to get the "display value" associated with this cell event.
                val displayValues = if (commonCellValueType == "USERLIST") listOf(dataString) else decodeMultiContactDisplayValues(dataString)

                // Check the cell display value to see if we have contact data that already exist in the cache.
                val cachedContactValues = coroutineMutex.withLock {
                    // Missing entries are dropped, so the size check below means every display
                    // value is cached. An empty MULTIUSERLIST list also passes and yields an empty
                    // MultiContactValue.
                    displayValues.mapNotNull { displayValueToContactValueMap[it] }
                }

                if (cachedContactValues.size == displayValues.size) {
                    val processedValue = if (commonCellValueType == "USERLIST") {
                        // A USERLIST always has exactly one display value here, so first() cannot
                        // fail.
                        CellValue.ContactValue(cachedContactValues.first())
                    } else {
                        CellValue.MultiContactValue(cachedContactValues)
                    }
                    // Cached events can be processed immediately, server request not needed.
                    ProcessedCellEventResult(eventData.createProcessedEvent(processedValue))
                } else {

                    val existingPendingRequest = coroutineMutex.withLock {
                        // Any pending request whose contact list already covers every display
                        // value is reused, even one started for another row. Matching later
                        // happens by contact name in that row's cells.
                        currentPendingServerRequestDataItems.firstOrNull { it.contactDisplayValues.containsAll(displayValues) }
                    }

                    if (existingPendingRequest != null) {
                        // Return the row request already pending. No need to make another request.
                        PendingServerRequestDataResult(existingPendingRequest)
                    } else {
                        val existingPendingRequestByRow = coroutineMutex.withLock {
                            currentPendingServerRequestDataItems.firstOrNull { it.rowId == eventData.rowId && it.gridId == eventData.gridId }
                        }

                        // Joining the row's existing request lets one row fetch resolve this
                        // cell's contacts as well. Duplicates added to the list are harmless for
                        // containsAll.
                        if (existingPendingRequestByRow != null) {
                            // Update the existing one to retrieve this contact data as well and return it.
                            coroutineMutex.withLock {
                                existingPendingRequestByRow.contactDisplayValues.addAll(displayValues)
                            }
                            PendingServerRequestDataResult(existingPendingRequestByRow)
                        } else {
                            // Create a new PendingServerRequestData object to retrieve this contact data.
                            val pendingServerRequestData = PendingServerRequestData(eventData.rowId, eventData.gridId, displayValues.toMutableList())
                            pendingServerRequestData.request = createDeferredForRowDataRequest(eventData)
                            coroutineMutex.withLock {
                                currentPendingServerRequestDataItems.add(pendingServerRequestData)
                            }
                            PendingServerRequestDataResult(pendingServerRequestData)
                        }
                    }
                }
            }
        }
    }

    /**
     * Exactly one leading apostrophe is removed. "'abc" becomes "abc", "''x" becomes "'x", and the
     * empty string is returned unchanged.
     */
    private fun unescapeFreeTextInMultiContactString(dataString: String): String {
        return if ((dataString.isNotEmpty()) && (dataString[0] == '\'')) {
            dataString.substring(startIndex = 1)
        }
        else {
            dataString
        }
    }

    /**
     * Create a PendingServerRequestData object used to execute a request to the server to retrieve the data
     * for a cell that has a predecessor as the value.
     */
    private suspend fun createProcessedEventOrTasksToRetrievePredecessorEventDataIfNeeded(eventData: RawCellEventData) : CellProcessingResult {
        val dataString = findAndEnsureStringValue(eventData.cellValue, "dataString")

        return if (dataString == null) {
            // Cell value has no data, just create the appropriate blank event.
            ProcessedCellEventResult(eventData.createProcessedEvent(null))
        } else {
            // For PREDECESSOR cell types we can end up with plain text data.
            // There is no way of knowing for sure which value should be returned outside of examining the raw data string.
            if ((dataString.isEmpty()) || (dataString[0] != '[')) {
                val string = unescapeFreeTextInMultiContactString(dataString)
                ProcessedCellEventResult(eventData.createProcessedEvent(CellValue.StringValue(string)))
            } else {
                // Predecessor data is read from the row's cells, so any pending request for the
                // same row and grid can be shared, including one created for contacts.
                val existingPendingRequestByRow = coroutineMutex.withLock {
                    currentPendingServerRequestDataItems.firstOrNull { it.rowId == eventData.rowId && it.gridId == eventData.gridId }
                }

                if (existingPendingRequestByRow != null) {
                    // Return the row request already pending.
                    PendingServerRequestDataResult(existingPendingRequestByRow)
                } else {
                    // Create a new PendingServerRequestData object to retrieve the row data.
                    val pendingServerRequestData = PendingServerRequestData(eventData.rowId, eventData.gridId)
                    pendingServerRequestData.request = createDeferredForRowDataRequest(eventData)
                    coroutineMutex.withLock {
                        currentPendingServerRequestDataItems.add(pendingServerRequestData)
                    }
                    PendingServerRequestDataResult(pendingServerRequestData)
                }
            }
        }
    }

    /**
     * Create a PendingServerRequestData object used to execute a request to the server to retrieve the data
     * for a cell that has a container link formula.
     */
    private suspend fun createTasksToRetrieveContainerLinkEventDataIfNeeded(eventData: RawCellEventData): PendingServerRequestData? {
        // See if we should get the event data from an existing pending request if any.
        var pendingServerRequestData = coroutineMutex.withLock {
            // Any pending request for this row is reused, whatever cell type it was created for,
            // since all of them return the full row's cells.
            currentPendingServerRequestDataItems.firstOrNull { it.rowId == eventData.rowId && it.gridId == eventData.gridId }
        }

        if (pendingServerRequestData == null) {
            // Create a request that we can use to get the row data.
            pendingServerRequestData = PendingServerRequestData(eventData.rowId, eventData.gridId)
            pendingServerRequestData.request = createDeferredForRowDataRequest(eventData)
            coroutineMutex.withLock {
                currentPendingServerRequestDataItems.add(pendingServerRequestData)
            }
        }

        return pendingServerRequestData
    }

    private suspend fun processPendingServerRequestData(pendingServerRequestData: PendingServerRequestData?, rawEventData: RawCellEventData) : GridEventData? {

        // Several events can share this object, and each of them awaits the same deferred. The
        // first to resume removes it, so events arriving afterwards start a new request instead of
        // reusing a finished one.
        val processedEventData = pendingServerRequestData!!.request!!.await().let {
            // Remove the request from the list of active request before processing its result.
            coroutineMutex.withLock {
                currentPendingServerRequestDataItems.remove(pendingServerRequestData)
            }

            // A null from processRowCells for a contact cell without a container link falls
            // through to contact matching by display name.
            processRowCells(it, rawEventData = rawEventData) ?: processContactsFromRowCells(it, rawEventData)
        }

        return processedEventData
    }

    // #region - Processing methods

    private fun processRowCells(cells: List<Map<*, *>>, rawEventData: RawCellEventData): ProcessedEventData? {
        // From the row cells extract the ones with cell value info
        // From cell value data create corresponding CellValue objects, keyed by column id.
        val cellDataForRow = cells.mapNotNull {
            // Cells without objectValue, with an unparsable value, or without a columnId are
            // skipped.
            val objectValue = it["objectValue"] ?: return@mapNotNull null
            val cellValue = CellValue.createFromJsonObject(objectValue) ?: return@mapNotNull null
            val columnId = it.findAndEnsureLongValue("columnId") ?: return@mapNotNull null
            // The hyperlink is optional and travels with the value.
            val hyperlink = it.findAndEnsureMapValue("hyperlink")?.let { Hyperlink.createFromJsonObject(it) }
            columnId to Pair(cellValue, hyperlink)
        }.toMap()

        val commonCellValueData = getAndEnsureStringValue(rawEventData.cellValue, "cellType")
        val isContactCell = (commonCellValueData == "USERLIST") || (commonCellValueData == "MULTIUSERLIST")
        // Returning null here sends contact cells to processContactsFromRowCells.
        if (isContactCell && (!rawEventData.hasContainerLinkFormula())) {
            // Contact cells without a container link are processed from the contact data instead.
            return null
        }
        else {
            // If the row data holds no parsable cell for this column, no event is produced.
            var cellValue = cellDataForRow[rawEventData.columnId] ?: return null
            return rawEventData.createProcessedEvent(cellValue.first, cellValue.second)
        }
    }

    private suspend fun processContactsFromRowCells(cells: List<Map<*,*>>, rawEventData: RawCellEventData) : ProcessedEventData? {

        // Only map-shaped object values can carry contact data.
        val cellValues = cells.mapNotNull { it["objectValue"] }.filterIsInstance<Map<*, *>>()
        val contactsData = cellValues.mapNotNull {
            when (getAndEnsureStringValue(it, key = "objectType")) {
                "CONTACT" -> listOf(it)
                "MULTI_CONTACT" -> it.getAndEnsureArrayValue("values").mapNotNull { it?.ensureMap() }
                else -> null
            }
        }.flatten().groupBy { it["name"] }.mapValues { it.value.first() }

        val commonCellValueType = getAndEnsureStringValue(rawEventData.cellValue, key = "cellType")
        val dataString = getAndEnsureStringValue(rawEventData.cellValue, key = "dataString")

        // Container link cells were already handled by processRowCells, so there is nothing to add
        // here.
        if (rawEventData.hasContainerLinkFormula()) {
            return null
        }
        else if (commonCellValueType == "USERLIST") {
            // The USERLIST dataString is matched against the contact "name". The cache, however,
            // is keyed by displayName.
            val contact = contactsData[dataString] ?: return null
            val contactValue = CellValue.ContactValue(Contact.createFromJsonObject(contact))
            storeContactInCache(contactValue.contact)
            return rawEventData.createProcessedEvent(contactValue)
        }
        else if (commonCellValueType == "MULTIUSERLIST") {
            // Decode the data string to find the display values of all the contacts currently associated with this cell.
            val contactDisplayValues = decodeMultiContactDisplayValues(dataString)

            // Create contact objects corresponding to each display value
            val contacts = contactDisplayValues
                .mapNotNull { contactsData[it] }
                .map { Contact.createFromJsonObject(it) }
            // Partial matches still produce an event with just the contacts found. Only no match
            // at all yields null.
            if (contacts.isEmpty()) {
                return null
            }

            // Store the contacts in our cache.
            for (contact in contacts) {
                storeContactInCache(contact)
            }

            // Send off the event data.
            return rawEventData.createProcessedEvent(CellValue.MultiContactValue(contacts))
        }
        else {
            return null
        }
    }

    // #endregion - Processing methods

    // #endregion - Event Processing Methods

    // #region - Utility methods

    private suspend fun createDeferredForRowDataRequest(eventData: RawCellEventData): Deferred<List<Map<*, *>>> {
        return coroutineScope {
            async {
                // A missing "cells" array gives an empty list, and non-map entries are dropped.
                val rowResults = sheetDataRetriever.getRowData(
                    sheetId = eventData.gridId,
                    rowId = eventData.rowId)
                // Retrieve the collection of cells in that row.
                rowResults.findAndEnsureArrayValue("cells")?.mapNotNull { it?.ensureMap() }
                    ?: emptyList()
            }
        }
    }

    private suspend fun shouldProcessRawEvent(eventData: RawCellEventData) : Boolean {
        // A cell with no stored timestamp counts as 0, so its first event is always processed.
        return coroutineMutex.withLock {
            val cellTimestamp = rawEventTimestampMap.currentTimestamp(eventData.rowId, eventData.columnId)
            (cellTimestamp ?: 0L) <= eventData.timestamp
        }
    }

    private suspend fun storeContactInCache(contact: Contact) {
        coroutineMutex.withLock {
            // A later contact with the same display name replaces the cached one.
            displayValueToContactValueMap[contact.displayName] = contact
        }
    }

    // #endregion - Utility Methods
}
