/*
 * Decides whether a field can be laid out at half width, based on its column type and the cell's
 * current value; the private helpers test the field type and the kind of value.
 */
package com.cytefen.android.activity.sheet.view.mobile

import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell
import com.cytefen.android.framework.model.CellValue
import com.cytefen.smsheet.ColumnType

/**
 * True for a boolean, symbol or date-type field whose cell is empty or holds a matching value. A
 * date also needs text of at most 10 characters, so 10 characters qualify but 16 do not.
 */
fun isHalfWidthField(field: Field, gridCell: MainGridCell): Boolean =
    field.isBooleanField() && (gridCell.value == null || gridCell.hasBooleanValue()) ||
            field.isSymbolField() && (gridCell.value == null || gridCell.hasSymbolValue()) ||
            field.isDateField() && (gridCell.value == null || gridCell.hasDateValue() && gridCell.isShortDateFormat())

private fun MainGridCell.hasBooleanValue(): Boolean =
    CellValue.getBoolean(value) != null

private fun MainGridCell.hasSymbolValue(): Boolean =
    CellValue.getMessage(value) != null

private fun MainGridCell.hasDateValue(): Boolean = date != null

// Missing text counts as length 0
private fun MainGridCell.isShortDateFormat(): Boolean =
    (CellValue.getText(value)?.length ?: 0) <= 10

private fun Field.isBooleanField(): Boolean =
    type == ColumnType.CellType.BOOLEAN

private fun Field.isSymbolField(): Boolean =
    type == ColumnType.CellType.SYMBOL

/**
 * DATE, DATE_TIME and PROJECT_DATE all count as date fields.
 */
private fun Field.isDateField(): Boolean =
    type == ColumnType.CellType.DATE || type == ColumnType.CellType.DATE_TIME || type == ColumnType.CellType.PROJECT_DATE
