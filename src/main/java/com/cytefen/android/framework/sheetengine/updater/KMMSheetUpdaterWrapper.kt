/*
 * Adapts the shared-module DefaultSheetUpdater to SheetUpdaterWrapper for the multiplatform Sheet.
 * Most calls forward to the updater, but findRowById queries the sheet itself, and commit also
 * registers the sheet's contact images. Lock holders and row data must be the KMM wrapper
 * variants, or the casts fail. This is the implementation that supports batched grid events, and
 * close has nothing to release.
 */
package com.cytefen.android.framework.sheetengine.updater

import com.cytefen.android.framework.sheetengine.changedescriptor.KMMSheetChangeDescriptorWrapper
import com.cytefen.android.framework.sheetengine.changedescriptor.SheetChangeDescriptorWrapper
import com.cytefen.android.framework.sheetengine.datatype.KMMSheetDataTypeWrapper
import com.cytefen.android.framework.sheetengine.datatype.SheetDataTypeWrapper
import com.cytefen.android.framework.sheetengine.lockholder.KMMWriteLockHolderWrapper
import com.cytefen.android.framework.sheetengine.lockholder.WriteLockHolderWrapper
import com.cytefen.mobileshared.sheetengine.DefaultSheetUpdater
import com.cytefen.mobileshared.sheetengine.SheetUpdater
import com.cytefen.mobileshared.sheetengine.data.Sheet
import com.cytefen.mobileshared.sheetengine.events.data.BatchedGridEventData
import com.cytefen.smsheet.Contact

class KMMSheetUpdaterWrapper(val sheet: Sheet) : SheetUpdaterWrapper {

    /**
     * Typed as the SheetUpdater interface, so only the interface's methods are reachable here.
     */
    val updater :SheetUpdater = DefaultSheetUpdater(sheet)

    override fun getChangesDescriptor(): SheetChangeDescriptorWrapper {
        return KMMSheetChangeDescriptorWrapper(updater.changes)
    }

    override fun start() {
        updater.start()
    }

    override fun start(lockHolder: WriteLockHolderWrapper) {
        // The shared updater takes the lock through startWithLock rather than an overload of
        // start.
        updater.startWithLock((lockHolder as KMMWriteLockHolderWrapper).writeLock)
    }

    override fun commit() {
        updater.commit()

        // Runs after the commit; a null map skips registration. Each entry is passed as value then
        // key, so the map's value is the path and its key is the name.
        sheet.emailToImageIdMap?.let {
            for((name, path) in it) {
                Contact.registerImage(path, name)
            }
        }
    }

    override fun findRowById(id: Long): Int {
        // Reads the sheet directly, so the result reflects the sheet's current rows rather than
        // anything held by the updater.
        return sheet.findRowById(id)
    }

    override fun setRowCounts(index: Int, attachmentCount: Int, commentThreadCount: Int) {
        updater.setRowCounts(index, attachmentCount, commentThreadCount)
    }

    override fun updateSheetWithEventData(batchedGridEventData: BatchedGridEventData) {
        updater.updateSheetWithEventData(batchedGridEventData)
    }

    override fun updateRow(row: Int, data: SheetDataTypeWrapper, rowToken: Long) {
        // rowToken is ignored here; only the wrapper's dataMap reaches the updater.
        updater.updateRowAt(row, (data as KMMSheetDataTypeWrapper).dataMap)
    }

    override fun getSheetDataChangesDueToEvents(): List<SheetUpdater.SheetChange> {
        return updater.getSheetDataChangesDueToEvents()
    }

    /**
     * Holds no resource of its own, so closing has no effect.
     */
    override fun close() {

    }

}
