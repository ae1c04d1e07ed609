/*
 * Holds one column's parsed attributes. isLocked, isHidden and width can be read publicly but
 * changed only inside the module, and totalIndex is an internal var.
 */
package com.cytefen.mobileshared.sheetengine.data

class Column(
    val id: Long,
    val title: String,
    val description: String?,
    val type: ColumnType,
    val isPrimary: Boolean,
    isHidden: Boolean,
    isLocked: Boolean,
    val isValidated: Boolean,
    val isFormula: Boolean,
    val tags: Set<ColumnTag>,
    val tagsValue: Int,
    width: Int,
    internal var totalIndex: Int,
    internal val format: Format?,
) {
    var isLocked: Boolean = isLocked
        internal set

    var isHidden: Boolean = isHidden
        internal set

    var width: Int = width
        internal set

    companion object
}
