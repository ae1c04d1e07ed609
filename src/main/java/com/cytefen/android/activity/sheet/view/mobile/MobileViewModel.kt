/*
 * Mobile-view data model whose overrides turn on locked, formula and conversation icons, cell
 * editing and primary-column text for image headers, and give no action buttons.
 */
package com.cytefen.android.activity.sheet.view.mobile

import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel
import com.cytefen.android.activity.sheet.viewmodel.GridRow
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel
import com.cytefen.android.apiclientprovider.dto.WorkAppData

class MobileViewModel(gridViewModel: GridViewModel) : BaseMobileViewModel(gridViewModel) {
    // Getters rather than stored values: the base class builds its data from them while it is
    // constructed, before this class's fields would be set.
    override var isShownAsPlainText: Boolean = false
    override val canShowLockedIcons: Boolean get() = true
    override val canShowFormulaIcons: Boolean get() = true
    override val canShowConversationsIcons: Boolean get() = true
    override val buttonsProperties: List<WorkAppData.ActionButtonProperties> get() = emptyList()
    override val displayPrimaryColumnTextForImageHeaders: Boolean get() = true
    override val isCellEditable: Boolean get() = true

    /**
     * Drops primary and row-index columns; for example, [primary, index, Status, Owner] yields
     * fields for Status and Owner, in that order.
     */
    override fun buildFields(columns: List<ColumnViewModel>) =
            columns.filter { !(it.isPrimary || it.isRowIndex) }
                    .map { Field(it) }

    /**
     * Any row with a level above zero, such as a level-1 child, shows as CHILD_ROW; a level-0 row
     * is NORMAL.
     */
    override fun getDisplayModeForRow(row: GridRow, primaryColumnData: FieldData?) =
            if (row.level > 0) SpecialDisplayMode.CHILD_ROW else SpecialDisplayMode.NORMAL
}
