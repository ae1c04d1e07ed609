/*
 * Adapts the smsheet ChangeDescriptor to SheetChangeDescriptorWrapper; with a null descriptor,
 * every row reports as unmodified.
 */
package com.cytefen.android.framework.sheetengine.changedescriptor

import com.cytefen.smsheet.ChangeDescriptor

class CPPSheetChangeDescriptorWrapper(@JvmField val changeDescriptor: ChangeDescriptor?) : SheetChangeDescriptorWrapper {

    override fun isModifiedRowWithId(rowId: Long): Boolean =
        changeDescriptor?.isRowModified(rowId) ?: false
}
