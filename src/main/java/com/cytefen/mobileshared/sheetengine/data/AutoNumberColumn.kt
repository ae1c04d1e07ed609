/*
 * Declares a system column of auto-number type that carries its AutoNumber format.
 */
package com.cytefen.mobileshared.sheetengine.data

class AutoNumberColumn(val autoNumberFormat: AutoNumber) : SystemColumn(TextNumberCell, SystemColumnType.AUTO_NUMBER)
