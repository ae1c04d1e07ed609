package com.cytefen.mobileshared.sheetengine.exceptions

/**
 * A class to represent errors associated with parsing/processing of response objects from Service
 * API
 */
sealed class ResponseParsingException(errorString: String) : Exception(errorString) {

    /**
     * An exception class to indicate no value provided even though the field is marked as mandatory
     */
    class MissingField(errorString: String) : ResponseParsingException(errorString)

    /**
     * An exception class to indicate bad object type received for a specific field
     */
    class BadType(errorString: String) : ResponseParsingException(errorString)

    /** An exception class to indicate none/limited-access to the resource [sheet, row, column etc.]
     * represented by JSON object */
    class AccessException(errorString: String) : ResponseParsingException(errorString)
}
