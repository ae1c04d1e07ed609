@file:JvmName("CellEditorUtil")

package com.cytefen.android.util

import com.cytefen.android.framework.model.CellValue
import com.cytefen.android.model.CellEditor
import com.cytefen.android.ux.symbols.SymbolMap

/**
 * Returns the appropriate edit text based on the [CellEditor] cell value.
 * If the value is a symbol message, return the symbol text from the [SymbolMap].
 * Otherwise return [CellEditor].editText
 */
fun CellEditor.getEditTextForUserLocale(): String {
    // The value is read once so both lookups see the same value.
    val cellValue = cellValue
    val message = CellValue.getMessage(cellValue)
    // A message with no boolean value is a symbol, and its SymbolMap text replaces editText.
    return if (message != null && CellValue.getBoolean(cellValue) == null) {
        SymbolMap.getInstance().getSymbolInfo(message).text
    } else {
        // Not a special message. Use the editor's edit text
        editText
    }
}
