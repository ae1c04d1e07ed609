/*
 * A dropdown cell whose string options come with a list of image resource ids; it also looks up
 * symbol info for a display message through the shared SymbolMap instance.
 */
package com.cytefen.android.activity.form

import com.cytefen.android.util.SymbolMap
import com.cytefen.smsheet.DisplayValue

class SymbolDropdownCell(
    inputId: FieldId,
    sequence: CharSequence?,
    s: String?,
    val options: MutableList<String>,
    val images: MutableList<Int>
) : SheetCell(inputId, sequence, s) {
    /**
     * Uses none of this cell's options or images; the result depends only on the message.
     */
    fun getSymbolForMessage(message: DisplayValue.Message): SymbolMap.SymbolInfo =
        SymbolMap.getInstance().getSymbolInfo(message)

    override fun <V : FormField.VisitorWithResult<T>, T> acceptResult(visitor: V): T? {
        visitor.visit(this)
        return visitor.getResult()
    }

    override fun <V : FormField.Visitor> accept(visitor: V): V {
        visitor.visit(this)
        return visitor
    }
}
