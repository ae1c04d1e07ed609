/*
 * Holds an optional StructuredObject, reads its root value token once at construction, and closes
 * the object on request; with null data the token is null and close does nothing.
 */
package com.cytefen.android.framework.sheetengine.datatype

import com.cytefen.smsheet.StructuredObject

class CPPSheetDataTypeWrapper(data: StructuredObject?) : SheetDataTypeWrapper {

    val structuredObject = data
    val rootValueToken = data?.rootValueToken


    fun close() {
        structuredObject?.close()
    }
}
