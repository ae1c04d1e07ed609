/*
 * A pick-list column wrapping a new SymbolCell; symbolType is copied from that cell at
 * construction.
 */
package com.cytefen.mobileshared.sheetengine.data

public class SymbolColumn(symbolType: SymbolCellType, options: List<String>) :
    PickListColumn(SymbolCell(symbolType, options)) {

    public var symbolType: SymbolCellType = (sheetCellType as SymbolCell).symbolType
}
