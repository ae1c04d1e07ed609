package com.cytefen.android.framework.sheetengine

import com.cytefen.mobileshared.sheetengine.data.SheetType
import com.cytefen.smsheet.Sheet

/**
 * The Kotlin engine's sheet type for the native engine's.
 */
fun Sheet.Type.getSheetType(): SheetType = when (this) {
    Sheet.Type.Sheet -> SheetType.SHEET
    Sheet.Type.Report -> SheetType.REPORT
    Sheet.Type.Snippet -> SheetType.SNIPPET
}
