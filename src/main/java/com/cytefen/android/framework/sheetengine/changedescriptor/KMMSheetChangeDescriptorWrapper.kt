/*
 * Adapts the shared-module ChangeDescriptor to SheetChangeDescriptorWrapper by forwarding row
 * queries unchanged; unlike the smsheet variant, the descriptor cannot be null.
 */
package com.cytefen.android.framework.sheetengine.changedescriptor

import com.cytefen.mobileshared.sheetengine.data.ChangeDescriptor

class KMMSheetChangeDescriptorWrapper(@JvmField val changeDescriptor: ChangeDescriptor) : SheetChangeDescriptorWrapper {

    override fun isModifiedRowWithId(rowId: Long): Boolean =
        changeDescriptor.isModifiedRowWithId(rowId)
}
