/*
 * Gathers the column properties a field needs into one value, along with display flags for the
 * outline and for the locked and formula icons, plus two mutable visibility flags. The secondary
 * constructor fills it from a ColumnViewModel, wrapping the raw column id and index in their typed
 * forms.
 */
package com.cytefen.android.activity.sheet.view.mobile

import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel
import com.cytefen.android.model.ColumnId
import com.cytefen.android.model.ViewModelColumnIndex
import com.cytefen.smsheet.AccessLevel
import com.cytefen.smsheet.ColumnType

/**
 * Helper DTO class to represent a field. Unlike [MainGridCell] or [ColumnViewModel] it has exactly
 * the needed properties.
 */
data class Field(
    val columnId: ColumnId,
    val type: ColumnType.CellType?,
    val name: String,
    val viewModelColumnIndex: ViewModelColumnIndex,
    val isFormulaField: Boolean,
    val isBaselineField: Boolean,
    val isLocked: Boolean,
    private val accessLevel: AccessLevel,
    private val systemType: ColumnType.SystemType?,
    val noOutline: Boolean,
    val canShowLockedIcon: Boolean,
    val canShowFormulaIcon: Boolean,
    var isVisibleByUserChoice: Boolean,
    var hiddenOnGrid: Boolean,
) {
    /**
     * The name falls back to column.title and then to an empty string when null.
     * isVisibleByUserChoice always starts false, and hiddenOnGrid copies column.isHidden.
     */
    constructor(
        column: ColumnViewModel,
        name: String? = null,
        noOutline: Boolean = false,
        canShowLockedIcon: Boolean = true,
        canShowFormulaIcon: Boolean = true,
    ) : this(
        ColumnId(column.columnId),
        column.cellType,
        name ?: column.title.orEmpty(),
        ViewModelColumnIndex(column.viewModelIndex),
        column.isFormulaColumn,
        column.isBaselineColumn,
        column.isLocked,
        column.accessLevel,
        column.systemType,
        noOutline,
        canShowLockedIcon,
        canShowFormulaIcon,
        false,
        column.isHidden
    )
}
