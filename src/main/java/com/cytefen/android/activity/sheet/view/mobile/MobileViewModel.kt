package com.cytefen.android.activity.sheet.view.mobile

import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel
import com.cytefen.android.activity.sheet.viewmodel.GridRow
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel
import com.cytefen.android.apiclientprovider.dto.WorkAppData

/**
 * Mobile card view model. Every display capability is fixed on; only plain-text mode can change.
 */
class MobileViewModel(gridViewModel: GridViewModel) : BaseMobileViewModel(gridViewModel) {
    @JvmField var isShownAsPlainText: Boolean = false
    @JvmField val canShowLockedIcons: Boolean = true
    @JvmField val canShowFormulaIcons: Boolean = true
    @JvmField val canShowConversationsIcons: Boolean = true
    @JvmField val buttonsProperties: List<WorkAppData.ActionButtonProperties> = emptyList()
    @JvmField val displayPrimaryColumnTextForImageHeaders: Boolean = true
    @JvmField val isCellEditable: Boolean = true

    /**
     * Primary and row-index columns never become card fields. For example, [row index, primary,
     * Status, Owner] gives two fields.
     */
    override fun buildFields(columns: List<ColumnViewModel>) =
            columns.filter { !(it.isPrimary || it.isRowIndex) }
                    .map { Field(it) }

    override fun getCanShowLockedIcons() = canShowLockedIcons
    override fun getCanShowFormulaIcons() = canShowFormulaIcons
    override fun getCanShowConversationsIcons() = canShowConversationsIcons
    override fun getButtonsProperties() = buttonsProperties
    override fun getDisplayPrimaryColumnTextForImageHeaders() = displayPrimaryColumnTextForImageHeaders
    override fun getDisplayModeForRow(row: GridRow, primaryColumnData: FieldData?) =
            if (row.level > 0) SpecialDisplayMode.CHILD_ROW else SpecialDisplayMode.NORMAL
    override fun isShownAsPlainText() = isShownAsPlainText
    override fun isCellEditable() = isCellEditable
}
