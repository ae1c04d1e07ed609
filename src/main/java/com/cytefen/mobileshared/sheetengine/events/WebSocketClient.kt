package com.cytefen.mobileshared.sheetengine.events

import io.ktor.websocket.CloseReason

/**
 * Client abstraction wrapper to connect to streaming event APIs
 */
interface WebSocketClient {

    /**
     * Connects to the websocket server specified via [url] and handles the [block] callback
     */
    @Throws(ConnectionException::class)
    suspend fun startListening(url: String, onConnectionClose: (CloseReason?) -> Unit, block: suspend WebSocketClientSession.() -> Unit)
}
