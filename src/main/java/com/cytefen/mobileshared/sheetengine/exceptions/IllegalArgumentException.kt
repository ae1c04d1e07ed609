package com.cytefen.mobileshared.sheetengine.exceptions

/**
 * An IllegalArgumentException class.
 */
internal class IllegalArgumentException(errorString: String) : Exception(errorString)
