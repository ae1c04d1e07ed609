/*
 * Mutable per-cell data covering value, formats, formula, links, hyperlink, lane ordering and
 * grouping, with helpers that test for a formula, a format, an inbound link or blankness.
 */
package com.cytefen.mobileshared.sheetengine.data

data class Cell(
    var value: CellValue? = null,
    var format: Format? = null,
    var conditionalFormat: Format? = null,
    var formula: String? = null,
    var links: CellLinks? = null,
    var hyperlink: Hyperlink? = null,
    var prevRowIdInLane: Long? = null,
    var aggregationType: String? = null,
    var groupHeaderCellType: GroupHeaderCellType = GroupHeaderCellType.NONE,
    var groupByName: String? = null
) {
    companion object

    fun hasFormat() = format != null
    fun hasFormula() = formula != null

    fun hasInboundLink() = links?.inbound != null

    /**
     * A cell with a formula counts as non-blank even when its value is null.
     */
    fun isBlank() = !(hasFormula()) && value == null
}
