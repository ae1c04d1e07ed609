package com.cytefen.mobileshared.sheetengine.exceptions

/**
 * Exception thrown when data processing for the Sheet detected a missing or bad column.
 */
internal class BadColumnException(errorString: String) : Exception(errorString)
