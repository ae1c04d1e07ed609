package com.cytefen.mobileshared.sheetengine.exceptions

/**
 * Exception thrown when data processing for the Sheet detected a missing or bad data.
 */
internal class BadStateException(errorString: String) : Exception(errorString)
