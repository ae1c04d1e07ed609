package com.cytefen.android.activity.sheet.viewmodel

/**
 * The card editor's data source on a work-app page: one row, identified by rowId, as a single page.
 */
class WorkAppCardEditorDataSource(data: GridViewModelData, rowId: Long) : CardEditorDataSource(data, rowId) {
    constructor(data: GridViewModelData) : this(data, 0)
}
