/*
 * Parses one cell's JSON map into a Cell, stores it in the caller's map under its resolved column
 * id, and returns the entity and primary column ids. A formula that yields an image becomes the
 * cell's value instead of its formula. Any failure inside the parsing is rethrown with the column
 * id in the message.
 */
package com.cytefen.mobileshared.sheetengine.data

import com.cytefen.mobileshared.sheetengine.exceptions.InvalidDataException
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureLongValue
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureMapValue
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureStringValue

/**
 * Returns Pair(entity column id, primary column id), and writing into columnIdToCellMap is a side
 * effect of the call.
 */
fun Cell.Companion.createCellAndAddToMap(
    map: Map<*, *>,
    columnIdToCellMap: MutableMap<Long, in Cell>
): Pair<Long, Long> {
    // This lookup sits outside the try so that the catch can name the id, which means its own
    // failures are not wrapped.
    val entityColId = map.findAndEnsureLongValue("columnId")

    try {
        val virtCellColId = map.findAndEnsureLongValue("virtualColumnId")
        val formula = map.findAndEnsureStringValue("formula")

        val formatString = map.findAndEnsureStringValue("format")
        val format = formatString?.let { Format(it) }

        val conditionalFormatString = map.findAndEnsureStringValue("conditionalFormat")
        val conditionalFormat = conditionalFormatString?.let { Format(it) }

        var primCellColId: Long?
        var primEntityCellColId: Long
        // With a virtual id, the entity id is the virtual id and the primary id is columnId, or
        // the virtual id when columnId is null; columnId 5 and virtualColumnId 9 give (9, 5).
        // Without a virtual id, columnId is required and used for both.
        primCellColId = if (virtCellColId != null) {
            primEntityCellColId = virtCellColId
            entityColId ?: virtCellColId
        } else {
            if (entityColId == null) {
                throw InvalidDataException("missing column id")
            }
            // apply returns entityColId unchanged while also assigning it to primEntityCellColId.
            entityColId.apply { primEntityCellColId = this }
        }

        val links = CellLinks.createFromJsonObject(map)

        val hyperlinkObject = map.findAndEnsureMapValue("hyperlink")
        val hyperlink = hyperlinkObject?.let { Hyperlink.createFromJsonObject(it) }

        val imageValue = formula?.let { CellValue.CellImageValue.createFromFormula(it) }
        // When the formula yields an image, the formula is dropped so that the cell carries the
        // image only as its value.
        val cellFormula = if (imageValue != null) null else formula

        val cellValue = if (imageValue != null) {
            imageValue
        } else {
            val objectValue = map["objectValue"]
            objectValue?.let { CellValue.createFromJsonObject(it) }
        }

        val prevRowIdInLane = map.findAndEnsureLongValue("prevRowIdInLane")

        val cell = Cell(
            cellValue,
            format,
            conditionalFormat,
            cellFormula,
            links,
            hyperlink,
            prevRowIdInLane
        )
        // Both branches store under primCellColId, since the else branch runs only when the two
        // ids are equal.
        if (primEntityCellColId != primCellColId) {
            columnIdToCellMap[primCellColId] = cell
        } else {
            columnIdToCellMap[primEntityCellColId] = cell
        }
        return Pair(primEntityCellColId, primCellColId)
    } catch (e: Exception) {
        // The message names entityColId, which may be null. The caught exception is passed on as
        // the cause.
        throw Exception("Error processing cell at column: $entityColId. ${e.message ?: ""}", e)
    }
}
