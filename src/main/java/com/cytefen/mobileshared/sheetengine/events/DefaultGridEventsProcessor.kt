package com.cytefen.mobileshared.sheetengine.events

import com.cytefen.mobileshared.sheetengine.data.CellValue
import com.cytefen.mobileshared.sheetengine.data.Format
import com.cytefen.mobileshared.sheetengine.data.Hyperlink
import com.cytefen.mobileshared.sheetengine.data.createFromFormula
import com.cytefen.mobileshared.sheetengine.events.data.CellUpdateData
import com.cytefen.mobileshared.sheetengine.events.data.ProcessedCellEventData
import com.cytefen.mobileshared.sheetengine.events.data.RawCellEventData
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureStringValue

/**
 * False when the raw value has no formulaDefinition.
 */
fun RawCellEventData.hasContainerLinkFormula(): Boolean =
    cellValue.findAndEnsureStringValue("formulaDefinition")?.contains("=SYS_CONTAINERLINK") == true

/**
 * A given hyperlink wins; otherwise a formula becomes either a hyperlink or a raw formula, never
 * both.
 */
fun RawCellEventData.createProcessedEvent(
    cellValue: CellValue?,
    hyperlink: Hyperlink? = null
): ProcessedCellEventData {
    var createdHyperlink = hyperlink
    var createdFormula: String? = null

    // Without a given hyperlink, the formula of a non-image cell is turned into a hyperlink when possible.
    if (hyperlink == null && cellValue !is CellValue.CellImageValue) {
        // Reads the raw event map through this, not the typed cellValue parameter it shadows.
        this.cellValue.findAndEnsureStringValue("formulaDefinition")
            ?.let { formula ->
                // in case of problems parsing we still pass along the raw formula
                if (Hyperlink.createFromFormula(formula)?.let { createdHyperlink = it } == null) {
                    createdFormula = formula
                }
            }


    }

    val gridFormat1 =
        this.cellValue.findAndEnsureStringValue("gridFormat1")?.toLong()
    val gridFormat2 =
        this.cellValue.findAndEnsureStringValue("gridFormat2")?.toLong()
    // Like row formats, the incoming format needs both parts or stays null.
    val incomingFormat = if (gridFormat1 != null && gridFormat2 != null) {
        Format(gridFormat1, gridFormat2)
    } else {
        null
    }

    val cellData = CellUpdateData(
        cellValue = cellValue,
        hyperlink = createdHyperlink,
        formula = createdFormula,
        format = incomingFormat
    )

    return ProcessedCellEventData(
        gridId = gridId,
        rowId = rowId,
        columnId = columnId,
        cellUpdateData = cellData,
        timestamp = timestamp
    )
}
