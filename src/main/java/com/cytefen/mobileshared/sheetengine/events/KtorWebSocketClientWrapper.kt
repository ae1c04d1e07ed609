/*
 * Bridges a Ktor WebSocket connection to a caller-facing session made of two frame channels.
 * startListening opens the socket and launches two coroutines: one copies server frames into the
 * session's incoming channel, the other copies the caller's outgoing frames to the socket. It then
 * runs the caller's block with that session. When either copy loop ends, both session channels are
 * closed, and a failed handshake that reports a 5xx status becomes a ConnectionException.
 */
package com.cytefen.mobileshared.sheetengine.events

import io.ktor.client.HttpClient
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import kotlin.time.Duration.Companion.seconds
import kotlin.time.DurationUnit
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch

/**
 * HTTP status codes treated as server errors.
 */
val SERVER_ERROR_CODES = 500..599

class KtorWebSocketClientWrapper: WebSocketClient {
    /**
     * This is assigned inside the webSocket block, so reading it before startListening connects
     * throws UninitializedPropertyAccessException.
     */
    lateinit var ktorSession: DefaultClientWebSocketSession

    val pattern = Regex("Expected HTTP 101 response but was '(\\d+) Switching Protocols'")
    var client: HttpClient
    init {
        client = HttpClient {
            install(WebSockets) {
                // Ktor sends a ping every 30 seconds, which is 30000 milliseconds.
                pingInterval = 30.seconds.toLong(DurationUnit.MILLISECONDS)
            }
        }
    }

    /**
     * @suppress
     */
    @Throws(ConnectionException::class)
    override suspend fun startListening(
        url: String,
        onConnectionClose: (reason: CloseReason?) -> Unit,
        block: suspend WebSocketClientSession.() -> Unit,
    ) {
        try {
            val webSocketSession = WebSocketSession()

            client.webSocket(url) {
                ktorSession = this

                // this coroutine consumes incoming messages and passes them to listener
                launch {
                    try {
                        // incomingMessages is a rendezvous channel, so each send suspends until
                        // the caller's block receives the frame.
                        for (frame in ktorSession.incoming) webSocketSession.incomingMessages.send(frame)
                    } finally {
                        // Closing both channels ends the outgoing copy loop and the caller's
                        // iteration over incoming.
                        webSocketSession.close()
                        // closeReason is awaited so the callback gets why the socket closed, which
                        // may be null.
                        onConnectionClose.invoke(closeReason.await())
                    }
                }
                // this coroutine checks for outgoing messages from listener and send them
                launch {
                    try {
                        for (frame in webSocketSession.outgoingMessages) ktorSession.outgoing.send(frame)
                    } finally {
                        webSocketSession.close()
                    }
                }
                // hands the session over to the caller's block
                block(webSocketSession)
            }
        } catch (ex: Exception) {
            // A null message becomes the text "null", which never matches the pattern, so that
            // exception is rethrown unchanged.
            val message = ex.message.toString()
            // only a failed handshake with a 5xx status is reported as a ConnectionException
            val isServerError = isServerError(message)
            if (isServerError) {
                throw ConnectionException(message, isServerError)
            } else {
                // any other failure is rethrown as is
                throw ex
            }
        }
    }

    fun isServerError(message: String) : Boolean {
        // matches requires the whole message to fit the pattern. For example, '503 Switching
        // Protocols' yields 503, which is a server error, while '404 Switching Protocols' is not.
        return pattern.matches(message) && getError(message) in SERVER_ERROR_CODES
    }

    fun getError(message: String) : Int {
        return pattern.find(message)?.let {
            // The fallback of 0 lies outside SERVER_ERROR_CODES.
            return it.groupValues[1].toInt()
        }?:0
    }

    /**
     * @suppress
     */
    class WebSocketSession : WebSocketClientSession {
        internal val incomingMessages = Channel<Frame>()
        internal val outgoingMessages = Channel<Frame>()

        override val incoming: ReceiveChannel<Frame>
            get() = incomingMessages

        override val outgoing: SendChannel<Frame>
            get() = outgoingMessages

        fun close() {
            incomingMessages.close()
            outgoingMessages.close()
        }
    }

}
