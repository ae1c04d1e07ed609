package com.cytefen.mobileshared.sheetengine.data

/** Plain old text/number cell. */
public open class TextNumberCell : SheetCellType(CellType.TEXT_NUMBER) {
    /**
     * The companion is itself a TextNumberCell, so the class name serves as a shared instance, as
     * TextNumberColumn uses it.
     */
    public companion object : TextNumberCell()
}
