package com.cytefen.mobileshared.sheetengine.data

/**
 * The definition of a contact list column
 */
class ContactListColumn(options: ContactListOptions, doesAllowMultiple: Boolean = false) : ColumnType(
    ContactListCell(doesAllowMultiple, false, options)
) {
    /**
     * Options for the column
     */
    val options = (sheetCellType as ContactListCell).options

    /**
     * Whether multiple contacts are allowed
     */
    val doesAllowMultiple: Boolean = (sheetCellType as ContactListCell).doesAllowMultiple
}
