package com.cytefen.android.activity.sheet.viewmodel

/**
 * The row editor's data source on a work-app page: one page per grid row.
 */
class WorkAppRowEditorDataSource(data: GridViewModelData) : RowEditorDataSource(data)
