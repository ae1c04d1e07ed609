/*
 * Error details from an API call, with an optional HTTP status code.
 */
package com.cytefen.mobileshared.sheetengine.events

internal data class APIError(
    val message: String,
    val httpStatusCode: Int?
)
