package com.cytefen.android.framework.network

/**
 * A [CallException] that captures the Cytefen [cytefenStringErrorCode] from
 * an HTTP response to facilitate specific error handling using this [cytefenStringErrorCode].
 */
class StringErrorCodeCallException(
    httpErrorCode: Int,
    val cytefenStringErrorCode: String,
    override val message: String,
    val details: String?
) : CallException(httpErrorCode, message) {
    /**
     * This empty companion gives extension functions a receiver on the class name.
     */
    companion object
}
