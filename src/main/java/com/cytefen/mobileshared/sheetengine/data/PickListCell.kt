package com.cytefen.mobileshared.sheetengine.data

/**
 * PickListCell represents [SheetCellType]s restricted to predefined [options].
 */
sealed class PickListCell(cellType: CellType, options : List<String>) : SheetCellType(cellType) {
    val options: List<String> = options

    /**
     * Returns the option index for [string], or -1 if it is not present in the [options] list.
     */
    fun indexOf(string: String): Int {
        // Returns the first match if an option appears more than once.
        return options.indexOf(string)
    }

    /**
     * Returns the [CellValue] for the option at [index].
     */
    override fun getOption(index: Int) : CellValue {
        // Throws IllegalArgumentException when index is options.size or more.
        require(index < options.size) { "Invalid option index" }
        return CellValue.StringValue(options[index])
    }
}
