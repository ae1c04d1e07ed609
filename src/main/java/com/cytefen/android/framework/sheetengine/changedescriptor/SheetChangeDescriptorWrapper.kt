/*
 * Common row-modification query, so callers can treat both ChangeDescriptor variants alike.
 */
package com.cytefen.android.framework.sheetengine.changedescriptor

interface SheetChangeDescriptorWrapper {

    fun isModifiedRowWithId(rowId: Long): Boolean
}
