package com.cytefen.mobileshared.sheetengine.data

/** The id of a sheet, or of a report's source sheet. */
typealias SheetId = Long

/** The id of a grid source (the sheet itself, or a report's source sheet). */
typealias DataSourceId = Long

/** A row id as the server knows it. */
typealias RemoteId = Long

/** A row's index in the grid. */
typealias RowPosition = Int
