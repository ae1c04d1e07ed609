/*
 * Sends a row by email through the model's own RowSender against a StubServer, then reads the
 * request that the session's HTTP client recorded. setUp builds a StubServerSession, whose
 * newSession path records every request; close stops the server.
 */
package com.cytefen.android.model

import android.app.Application
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.stubserver.StubServer
import okio.Buffer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A row sent by email as the send screen sends it (the row's sender) reaches the server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RowSenderTest {
    private lateinit var server: StubServer
    private lateinit var stub: StubServerSession

    @Before
    fun setUp() {
        server = StubServer().start(0)
        stub = StubServerSession(server)
    }

    @After
    fun tearDown() {
        stub.close()
    }

    @Test
    fun sendsARowByEmail() {
        // Row 12003 is located inside sheet 1001, which sheet loads from the server first.
        val row = stub.sheet(1001).locateItem(listOf(CytefenItemId(12003, "row"))) as Row
        val sender = row.createSender() as RowSender
        sender.to = arrayOf("robin.park@example.test")
        // An empty group array keeps the recipients to the single email address.
        sender.toGroup = longArrayOf()
        sender.subject = "Draft budget"
        sender.message = "Please review."
        sender.includeColumnIds = longArrayOf(11001, 11002)
        // get blocks until the send has finished, so the request is recorded before it is looked
        // up.
        sender.send(stub.session).get()

        // single fails the test if there are no requests to an /emails path or if there is more
        // than one.
        val request = stub.requests.single { it.url.encodedPath.endsWith("/emails") }
        assertEquals("/2.0/sheets/1001/rows/12003/emails", request.url.encodedPath)
        // The request body is written into an okio Buffer so it can be read back as UTF-8 JSON.
        val body = JSONObject(Buffer().also { request.body!!.writeTo(it) }.readUtf8())
        assertEquals("robin.park@example.test", body.getJSONArray("sendTo").getJSONObject(0).getString("email"))
        assertEquals("Draft budget", body.getString("subject"))
        // Two column ids were set, so exactly two must be sent.
        assertEquals(2, body.getJSONArray("columnIds").length())
    }
}
