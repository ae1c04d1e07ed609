package com.cytefen.mobileshared.sheetengine.events

import io.ktor.websocket.Frame
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel

/**
 * Wrapper to consume [incoming] and send [outgoing] websocket frames
 */
interface WebSocketClientSession {
    /**
     * Each frame is delivered to a single receiver, so consume it from one place.
     */
    val incoming: ReceiveChannel<Frame>
    val outgoing: SendChannel<Frame>
}
