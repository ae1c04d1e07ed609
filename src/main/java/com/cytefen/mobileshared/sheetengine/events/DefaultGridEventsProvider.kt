/*
 * Keeps one websocket connection to the grid-events server alive and routes what it receives to
 * subscribed sessions. startListeningToEvents runs a loop that fetches a token, connects,
 * resubscribes every registered session, then reads text frames until the socket ends, and after a
 * pause retries. subscribe, unsubscribe and onGridRefreshComplete run on the same scope, and the
 * list of sessions and the current socket session are read or changed only under coroutineMutex.
 * Subscribe frames carry ids from one counter, and a "subscribed" reply marks the session whose
 * latest id matches. Grid events are parsed and queued on each matching session, and then its
 * listener is told.
 */
package com.cytefen.mobileshared.sheetengine.events

import co.touchlab.kermit.Logger
import com.cytefen.mobileshared.IdMasker
import com.cytefen.mobileshared.util.ErrorReporter
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import java.util.concurrent.atomic.AtomicInteger
import com.cytefen.mobileshared.sheetengine.events.unsubscribe as unsubscribeFromSocket

/**
 * Listens to the grid-events websocket at [apiHost] and hands each session the events of its
 * grids. The connection is retried after the configured delays while listening is on.
 *
 * The protocol: the client connects to `apiHost` (http(s) turned into ws(s)) with the query
 * `userId` and `token` (the collaboration session token). It sends, as JSON text frames,
 * `{"type":"subscribe","subscriptionMessageId":n,"gridIds":[<id>,…],"isReport":bool}` and
 * `{"type":"unsubscribe","subscriptionMessageId":n,"gridIds":[…]}` with the API (unmasked) ids.
 * The server answers a subscribe with `{"type":"subscribed","subscriptionMessageId":n}` and sends
 * each grid event as one JSON object (the format DefaultGridEventsParser reads), or a JSON array
 * of them.
 */
class DefaultGridEventsProvider internal constructor(
    private val userId: Long,
    private val apiHost: String,
    private val sheetDataRetriever: SheetDataRetriever,
    private val collaborationTokenRetriever: CollaborationTokenRetriever,
    private val dependenciesFactory: GridEventsProviderDependenciesFactory,
    private val webSocketClient: WebSocketClient,
    private val eventsParser: GridEventsParser,
) : GridEventsProvider {

    /**
     * Builds the default factory, the Ktor socket wrapper and the default parser; the primary
     * constructor takes each of them as a parameter.
     */
    internal constructor(
        userId: Long,
        apiHost: String,
        sheetDataRetriever: SheetDataRetriever,
        collaborationTokenRetriever: CollaborationTokenRetriever
    ) : this(
        userId, apiHost, sheetDataRetriever, collaborationTokenRetriever,
        DefaultGridEventsProviderDependenciesFactory(), KtorWebSocketClientWrapper(), DefaultGridEventsParser()
    )

    val errorReporter: ErrorReporter = dependenciesFactory.createErrorReporter()

    /**
     * Supplies the two pauses used by the retry loop: defaultRetryDelay and
     * serverUnavailableRetryDelay.
     */
    private val configuration = dependenciesFactory.createGridEventProviderConfiguration()

    /** Guards [sessions] and [webSocketClientSession]. */
    internal val coroutineMutex = Mutex()

    /** The open connection, or null while not connected. */
    internal var webSocketClientSession: WebSocketClientSession? = null

    /**
     * Every session subscribed and not yet unsubscribed; each new connection resubscribes all of
     * them.
     */
    private val sessions = mutableListOf<EventsProviderSessionHandler>()

    /**
     * incrementAndGet hands out 1, 2, 3 and so on, shared by subscribe and unsubscribe frames, so
     * no two frames reuse an id, even across reconnects.
     */
    private val messageIds = AtomicInteger()

    /**
     * With a SupervisorJob, a failing child coroutine does not cancel the listening loop or the
     * other launches.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default + DefaultGridEventsProviderExceptionHandler(this))

    /**
     * The running retry loop, or null after stopListeningToEvents.
     */
    private var listeningJob: Job? = null

    override fun startListeningToEvents() {
        // A second call while the loop runs does nothing; a cancelled or finished job is replaced.
        if (listeningJob?.isActive == true) return
        listeningJob = scope.launch {
            while (isActive) {
                val retryDelay = try {
                    // listen returns when the socket closes normally, and that case also waits
                    // defaultRetryDelay before reconnecting.
                    listen()
                    configuration.defaultRetryDelay
                } catch (e: CancellationException) {
                    // Rethrown so that cancelling the job ends the loop rather than counting as a
                    // failed connection.
                    throw e
                } catch (e: ConnectionException) {
                    Logger.v { "Grid events connection failed: ${e.message}" }
                    if (e.isServerUnavailable) configuration.serverUnavailableRetryDelay else configuration.defaultRetryDelay
                } catch (e: Exception) {
                    Logger.v { "Grid events connection failed: ${e.message}" }
                    configuration.defaultRetryDelay
                }
                delay(retryDelay)
            }
        }
    }

    override fun stopListeningToEvents() {
        // Cancelled before the socket is closed, so the loop cannot reconnect afterwards.
        listeningJob?.cancel()
        listeningJob = null
        scope.launch {
            coroutineMutex.withLock {
                webSocketClientSession?.outgoing?.close()
                webSocketClientSession = null
            }
        }
    }

    override fun subscribe(gridIds: List<Long>, isReport: Boolean, gridEventsListener: GridEventsConnectionListener): EventsProviderSession {
        val session = dependenciesFactory.createSession(gridIds, isReport, sheetDataRetriever, gridEventsListener, scope)
        // Batching starts before the session is registered, so it is ready for any event that
        // arrives once it is in the list.
        session.startBatching()
        // UNDISPATCHED runs the launch on the caller's thread up to its first suspension, so when
        // the mutex is free the session is registered before subscribe returns. If a socket is
        // open, the subscribe frame goes out now; otherwise the next connection sends it.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            coroutineMutex.withLock {
                sessions.add(session)
                webSocketClientSession?.outgoing?.subscribe(session)
            }
        }
        return session
    }

    override fun unsubscribe(session: EventsProviderSession) {
        scope.launch {
            // The socket's unsubscribe (DefaultGridEventsProviderUnsubscribe.kt): by its own name, the member would call itself.
            unsubscribeFromSocket(session)
            // The session leaves the list only after the socket unsubscribe, and batching stops
            // last.
            coroutineMutex.withLock { sessions.remove(session) }
            (session as EventsProviderSessionHandler).stopBatching()
        }
    }

    override fun onGridRefreshComplete(refreshedGridId: List<Long>) {
        scope.launch {
            // A session matches when any of its grid ids was refreshed; clearEventData runs after
            // the lock is released.
            coroutineMutex.withLock {
                sessions.filter { session -> session.gridIds.any { it in refreshedGridId } }
            }.forEach { it.clearEventData() }
        }
    }

    private suspend fun listen() {
        val tokenResponse = collaborationTokenRetriever.getCollaborationToken()
        val token = tokenResponse.collaborationToken
        // A failed or empty token throws a plain Exception, which the loop answers with
        // defaultRetryDelay.
        if (!tokenResponse.isSuccess || token == null) {
            throw Exception("No collaboration token: ${tokenResponse.error}")
        }
        webSocketClient.startListening(socketUrl(token), { reason -> Logger.v { "Grid events connection closed: $reason" } }) {
            // Storing the session and resubscribing happen under one lock, so a concurrent
            // subscribe() either is in the list here or finds the session set, and is sent exactly
            // once.
            coroutineMutex.withLock {
                webSocketClientSession = this
                sessions.forEach { outgoing.subscribe(it) }
            }
            try {
                for (frame in incoming) {
                    // Only text frames are read; other frame types are skipped.
                    if (frame is Frame.Text) handleMessage(frame.readText())
                }
            } finally {
                // Runs however reading ends, including on cancellation, so later subscribe calls
                // stop sending to a closed channel.
                coroutineMutex.withLock { webSocketClientSession = null }
            }
        }
    }

    private fun socketUrl(token: String): String {
        val url = when {
            apiHost.startsWith("https://") -> "wss://" + apiHost.removePrefix("https://")
            apiHost.startsWith("http://") -> "ws://" + apiHost.removePrefix("http://")
            else -> apiHost
        }
        // If apiHost already has a query, the parameters are joined with '&'. The token is
        // form-encoded as UTF-8, so a space becomes '+'.
        val separator = if ('?' in url) '&' else '?'
        return "$url${separator}userId=$userId&token=${java.net.URLEncoder.encode(token, "UTF-8")}"
    }

    private suspend fun handleMessage(text: String) {
        val message = try {
            Json.parseToJsonElement(text).toKotlinObject()
        } catch (e: Exception) {
            Logger.v { "Unreadable grid events message: ${e.message}" }
            return
        }
        // An array yields its object elements and skips any other items; a single object becomes a
        // one-item list; any other JSON yields nothing.
        val maps = (message as? List<*>)?.filterIsInstance<Map<*, *>>() ?: listOfNotNull(message as? Map<*, *>)
        for (map in maps) {
            // Any number is accepted, so 3.0 reads as 3.
            val messageId = (map["subscriptionMessageId"] as? Number)?.toInt()
            if (map["type"] == "subscribed" && messageId != null) {
                // Only sessions whose latest subscribe id equals the reply's are marked. A late
                // reply to an id replaced after a reconnect matches none. Listeners are called
                // outside the lock.
                coroutineMutex.withLock { sessions.filter { it.subscriptionMessageId == messageId } }.forEach {
                    it.sessionState = EventsProviderSessionHandler.SessionState.SUBSCRIBED
                    it.gridEventsListener.onSuccessfulSubscription()
                }
                continue
            }
            if (map["actionType"] == null) {
                // Other replies ("unsubscribed", "error") carry no grid event.
                Logger.v { "Grid events message: $map" }
                continue
            }
            val events = try {
                // One map may give several events.
                eventsParser.parseEvent(map)
            } catch (e: Exception) {
                Logger.v { "Unreadable grid event: ${e.message}" }
                continue
            }
            // A copy, so that events are added and listeners run without holding the lock.
            val receivers = coroutineMutex.withLock { sessions.toList() }
            for (session in receivers) {
                // Report sessions get only events that set canBeHandledByReport. The listener is
                // told once per message object, after all of the session's events are queued, and
                // not at all when none matched.
                val own = events.filter { it.gridId in session.gridIds && (!session.isReport || it.canBeHandledByReport) }
                if (own.isEmpty()) continue
                own.forEach { session.addEvent(it) }
                session.gridEventsListener.onEventsReceived()
            }
        }
    }

    private suspend fun SendChannel<Frame>.subscribe(session: EventsProviderSessionHandler) {
        // Each subscribe overwrites the session's id, and the state stays SUBSCRIBING until the
        // matching "subscribed" reply arrives.
        session.subscriptionMessageId = messageIds.incrementAndGet()
        session.sessionState = EventsProviderSessionHandler.SessionState.SUBSCRIBING
        send(Frame.Text(mapOf(
            "type" to "subscribe",
            "subscriptionMessageId" to session.subscriptionMessageId,
            "gridIds" to session.gridIds.map { IdMasker.unmask(it) },
            "isReport" to session.isReport,
        ).toJsonString()))
    }

    /** Sends the unsubscribe of [session] when it was subscribed, or its subscribe is under way. */
    internal suspend fun SendChannel<Frame>.unsubscribeIfNeeded(session: EventsProviderSessionHandler) {
        val state = session.sessionState
        // Set before the check, so a repeated call sends nothing; a session still UNINITIALIZED
        // also sends nothing.
        session.sessionState = EventsProviderSessionHandler.SessionState.UNSUBSCRIBED
        if (state != EventsProviderSessionHandler.SessionState.SUBSCRIBED &&
            state != EventsProviderSessionHandler.SessionState.SUBSCRIBING) return
        // The unsubscribe takes a fresh id rather than the session's subscribe id.
        send(Frame.Text(mapOf(
            "type" to "unsubscribe",
            "subscriptionMessageId" to messageIds.incrementAndGet(),
            "gridIds" to session.gridIds.map { IdMasker.unmask(it) },
        ).toJsonString()))
    }
}
