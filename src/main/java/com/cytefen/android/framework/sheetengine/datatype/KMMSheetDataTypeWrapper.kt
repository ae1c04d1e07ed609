/*
 * Wraps a string-keyed map of nullable values as a SheetDataTypeWrapper, adding no behaviour of
 * its own.
 */
package com.cytefen.android.framework.sheetengine.datatype

class KMMSheetDataTypeWrapper(val dataMap: Map<String,Any?>) : SheetDataTypeWrapper {



}
