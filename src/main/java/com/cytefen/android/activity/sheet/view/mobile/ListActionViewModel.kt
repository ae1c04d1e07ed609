/*
 * Presents a list-action sheet as a mobile grid whose layout comes from the current value of a
 * list-action view configuration held in LiveData. The field list, header field, display mode and
 * buttons all read that value each time they are asked, so they follow whatever configuration is
 * loaded at the moment of the call. Icons, plain-text display and cell editing are fixed off.
 */
package com.cytefen.android.activity.sheet.view.mobile

import androidx.lifecycle.LiveData
import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel
import com.cytefen.android.activity.sheet.viewmodel.GridRow
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel
import com.cytefen.android.activity.sheet.viewmodel.ListActionObjectSheetViewModel
import com.cytefen.android.activity.sheet.viewmodel.id
import com.cytefen.android.apiclientprovider.dto.WorkAppData
import com.cytefen.android.model.ColumnId

/**
 * Adapts a [ListActionObjectSheetViewModel] for display as a [MobileGridViewModel].
 */
class ListActionViewModel(
	gridViewModel: GridViewModel,
	override val isPreview: Boolean
) : BaseMobileViewModel(gridViewModel) {

	/**
	 * Casts the wrapped grid model, so building this class around any other kind of grid model
	 * throws a ClassCastException here.
	 */
	val configLiveData: LiveData<WorkAppData.ListActionViewConfiguration?>
		get() = (_gridViewModel as ListActionObjectSheetViewModel).listActionViewConfigLiveData

	/**
	 * True when the configuration has no explicit header field, which also holds while no
	 * configuration has loaded yet.
	 */
	val isPrimaryColumnPromoted: Boolean
		get() = configLiveData.value?.config?.regions?.header?.header == null

	// Getters rather than stored values: the base class builds its data from them while it is
	// constructed, before this class's fields would be set.
	override val canShowLockedIcons get() = false
	override val canShowFormulaIcons get() = false
	override val canShowConversationsIcons get() = false
	override val isShownAsPlainText get() = true
	override val isCellEditable get() = false
	/**
	 * Ignores the requested count and always asks for 4, the same limit buildFields applies.
	 */
	override fun makeDefaultFieldSelection(fields: List<Field>, numFields: Int): Set<ColumnId> =
		super.makeDefaultFieldSelection(fields, 4)

	override fun buildFields(columns: List<ColumnViewModel>): List<Field> {
		// Keeps the configuration's column order and its first four ids; the !! throws if no
		// configuration or id list is loaded, and first throws if an id matches no column.
		return configLiveData.value?.displayColumnIds!!
			.take(4)
			.map { columnId ->
				val column = columns.first { it.id.asLong == columnId }
				val label = configLiveData.value?.getColumnTitle(column.columnId) ?: column.title
				Field(column, name = label, noOutline = true, canShowLockedIcon = canShowLockedIcons, canShowFormulaIcon = canShowFormulaIcons)
			}
	}

	/**
	 * Uses the explicit header field if there is one, otherwise the first content field, otherwise
	 * null; unlike the content fields, these header fields keep their outline.
	 */
	override fun buildPrimaryColumnField(columns: List<ColumnViewModel>, viewModelIndex: Int?): Field? =
		configLiveData.value?.config?.regions?.header?.header?.let { headerField ->
			val column = columns.first { it.columnId == headerField.configuration.columnId }
			Field(column, name = headerField.configuration.label
				?: column.title, noOutline = false, canShowLockedIcon = canShowLockedIcons, canShowFormulaIcon = canShowFormulaIcons)
		} ?: configLiveData.value?.config?.regions?.content?.fields?.firstOrNull()?.let { headerField ->
			val column = columns.first { it.columnId == headerField.configuration.columnId }
			Field(column, name = headerField.configuration.label
				?: column.title, noOutline = false, canShowLockedIcon = canShowLockedIcons, canShowFormulaIcon = canShowFormulaIcons)
		}

	override fun getDisplayModeForRow(row: GridRow, primaryColumnData: FieldData?): SpecialDisplayMode {
		// An image header with a value takes priority; for example, an image cell whose value is
		// null falls through to the title modes.
		return if (primaryColumnData?.isImage() == true && primaryColumnData.value != null) {
			SpecialDisplayMode.HEADER_WITH_IMAGE
		} else if (isPrimaryColumnPromoted) {
			SpecialDisplayMode.HEADER_WITH_PROMOTED_TITLE
		} else {
			SpecialDisplayMode.HEADER_WITH_TITLE
		}
	}

	/**
	 * No configuration gives no buttons.
	 */
	override val buttonsProperties get() = configLiveData.value?.getButtonProperties() ?: emptyList()

	override val displayPrimaryColumnTextForImageHeaders get() = false

}
