package com.cytefen.mobileshared.sheetengine.events

import io.ktor.websocket.CloseReason

/**
 * Connection failure, optionally flagging that the server is unavailable and carrying the websocket close code.
 */
internal class ConnectionException(
    message: String,
    val isServerUnavailable: Boolean = false,
    val codes: CloseReason.Codes? = null
) : Exception(message)
