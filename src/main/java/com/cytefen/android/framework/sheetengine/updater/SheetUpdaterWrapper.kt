/*
 * Shared contract that lets callers drive either sheet updater implementation the same way. It
 * extends AutoCloseable, so an instance can be used in a use block. Not every implementation
 * supports every method: the CPP one throws on the event-batch calls.
 */
package com.cytefen.android.framework.sheetengine.updater

import com.cytefen.android.framework.sheetengine.changedescriptor.SheetChangeDescriptorWrapper
import com.cytefen.android.framework.sheetengine.datatype.SheetDataTypeWrapper
import com.cytefen.android.framework.sheetengine.lockholder.WriteLockHolderWrapper
import com.cytefen.mobileshared.sheetengine.SheetUpdater
import com.cytefen.mobileshared.sheetengine.events.data.BatchedGridEventData
import java.io.IOException

interface SheetUpdaterWrapper: AutoCloseable {

    fun getChangesDescriptor(): SheetChangeDescriptorWrapper

    fun start()

    fun start(lockHolder: WriteLockHolderWrapper)

    fun commit()

    fun findRowById(id: Long): Int

    fun setRowCounts(index: Int, attachmentCount: Int, commentThreadCount: Int)

    /**
     * Declared for Java callers; the CPP implementation also declares it.
     */
    @Throws(IOException::class)
    fun updateRow(row: Int, data: SheetDataTypeWrapper, rowToken: Long)

    /**
     * Supported by the KMM implementation; the CPP one throws IllegalStateException.
     */
    fun updateSheetWithEventData(batchedGridEventData: BatchedGridEventData)

    fun getSheetDataChangesDueToEvents(): List<SheetUpdater.SheetChange>

    override fun close()
}
