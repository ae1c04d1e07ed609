/*
 * Sealed marker interface with no members, so its implementations must be declared in this module
 * and package.
 */
package com.cytefen.android.framework.sheetengine.datatype

sealed interface SheetDataTypeWrapper {
}
