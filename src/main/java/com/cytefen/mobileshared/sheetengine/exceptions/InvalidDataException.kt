package com.cytefen.mobileshared.sheetengine.exceptions

/**
 * An exception class for invalid data.
 */
internal class InvalidDataException(errorString: String) : Exception(errorString)
