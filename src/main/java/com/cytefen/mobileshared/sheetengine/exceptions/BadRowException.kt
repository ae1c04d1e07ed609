package com.cytefen.mobileshared.sheetengine.exceptions

/**
 * Exception thrown when data processing for the Sheet detected a missing or bad row.
 */
internal class BadRowException(errorString: String) : Exception(errorString)
