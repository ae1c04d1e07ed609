/*
 * Adapts the native SheetUpdater to SheetUpdaterWrapper by forwarding each call to one updater
 * built from the given sheet. Lock holders and row data arrive as wrapper interfaces and are cast
 * down to their CPP variants, so mixing in objects from the other implementation fails with a
 * ClassCastException. The two event-batch methods are not supported here and throw
 * IllegalStateException.
 */
package com.cytefen.android.framework.sheetengine.updater

import com.cytefen.android.framework.sheetengine.changedescriptor.CPPSheetChangeDescriptorWrapper
import com.cytefen.android.framework.sheetengine.changedescriptor.SheetChangeDescriptorWrapper
import com.cytefen.android.framework.sheetengine.datatype.CPPSheetDataTypeWrapper
import com.cytefen.android.framework.sheetengine.datatype.SheetDataTypeWrapper
import com.cytefen.android.framework.sheetengine.lockholder.CPPWriteLockHolderWrapper
import com.cytefen.android.framework.sheetengine.lockholder.WriteLockHolderWrapper
import com.cytefen.mobileshared.sheetengine.events.data.BatchedGridEventData
import com.cytefen.smsheet.Sheet
import com.cytefen.smsheet.SheetUpdater
import java.io.IOException

class CPPSheetUpdaterWrapper(sheet: Sheet): SheetUpdaterWrapper {

    /**
     * Created once at construction and bound to this sheet for the wrapper's whole lifetime.
     */
    val updater = SheetUpdater(sheet)

    override fun getChangesDescriptor(): SheetChangeDescriptorWrapper {
        // Builds a new descriptor around updater.changes on each call.
        return CPPSheetChangeDescriptorWrapper(updater.changes)
    }

    override fun start() {
        updater.start()
    }

    override fun start(lockHolder: WriteLockHolderWrapper) {
        // Only a CPPWriteLockHolderWrapper is accepted; any other holder type fails the cast.
        updater.start((lockHolder as CPPWriteLockHolderWrapper).writeLock)
    }

    override fun commit() {
        updater.commit()
    }

    override fun findRowById(id: Long): Int {
        return updater.findRowById(id)
    }

    override fun setRowCounts(index: Int, attachmentCount: Int, commentThreadCount: Int) {
        updater.setRowCounts(index, attachmentCount, commentThreadCount)
    }

    @Throws(IOException::class)
    override fun updateRow(row: Int, data: SheetDataTypeWrapper, rowToken: Long) {
        // Throws NullPointerException if structuredObject is null. Unlike the KMM wrapper,
        // rowToken is passed on to the updater.
        updater.updateRow(row, (data as CPPSheetDataTypeWrapper).structuredObject!!, rowToken)
    }

    override fun updateSheetWithEventData(batchedGridEventData: BatchedGridEventData) {
        // Callers holding a CPP wrapper must not use the event-batch path.
        throw IllegalStateException("updateSheetWithEventData should not be called on CPPSheetUpdaterWrapper")
    }

    override fun getSheetDataChangesDueToEvents(): List<com.cytefen.mobileshared.sheetengine.SheetUpdater.SheetChange> {
        throw IllegalStateException("getSheetDataChangesDueToEvents should not be called on CPPSheetUpdaterWrapper")
    }

    /**
     * Releases the native updater; the KMM wrapper's close does nothing.
     */
    override fun close() {
        updater.close()
    }
}
