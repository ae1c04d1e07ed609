/*
 * A SYMBOL pick-list cell that maps an option's index to that symbol type's message and lists card
 * lanes starting with an empty one.
 */
package com.cytefen.mobileshared.sheetengine.data

public class SymbolCell(
    public val symbolType: SymbolCellType,
    options: List<String>,
) : PickListCell(CellType.SYMBOL, options) {

    public fun messageForString(string: String): DisplayValueMessage {
        val index = this.indexOf(string)
        return if (index >= 0 && index < options.size) {
            SymbolCellType.symbolToDisplayValuesMap.getValue(symbolType)[index]
        } else {
            DisplayValueMessage.NONE
        }
    }

    override fun enumerateCardLanes(block: (optionName: String, index: Int) -> Boolean) {
        // The empty lane, with index -1, comes first; a false return from the block stops the
        // enumeration.
        if (!block("", -1)) {
            return
        }

        for ((index, option) in options.withIndex()) {
            if (!block(option, index)) {
                return
            }
        }
    }
}
