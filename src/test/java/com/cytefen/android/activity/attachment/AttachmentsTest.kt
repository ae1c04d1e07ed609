/*
 * Tests the attachment data path without any screen. A StubServerSession loads sheet 1001, and the
 * test reads row 12001's attachment names. It then builds an AttachmentConfirmationViewModel by
 * hand around a cache file and row 12003, loads it and uploads. The model's LiveData values are
 * polled through AppStart.idleUntil. The result is checked three ways: the recorded POST path, the
 * row's attachments and the bytes the server serves back.
 */
package com.cytefen.android.activity.attachment

import android.app.Application
import android.net.Uri
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.model.Row
import com.cytefen.android.model.StubServerSession
import com.cytefen.stubserver.StubServer
import com.cytefen.android.start.AppStart
import java.io.File
import java.time.Duration
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A row's attachments as the sheet load brings them from the stand-in server, and a
 * file picked for upload going through the confirmation view model to the server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AttachmentsTest {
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

    /**
     * The cast is unchecked, so an id that does not locate a Row fails with ClassCastException
     * rather than returning null.
     */
    private fun row(id: Long) =
        stub.sheet(1001).locateItem(listOf(CytefenItemId(id, "row"))) as Row

    @Test
    fun listsARowsAttachmentsAndUploadsOne() {
        assertEquals(listOf("kickoff-agenda.txt"), row(12001).allAttachments.map { it.info.name })

        val file = File(stub.context.cacheDir, "site-photo.txt").apply { writeText("north wall") }
        val model = AttachmentConfirmationViewModel(
            _files = listOf(Uri.fromFile(file)),
            _attachmentHolder = row(12003),
            _contentResolver = stub.context.contentResolver,
            _thumbnailProvider = ThumbnailProvider(stub.context),
            _resources = stub.context.resources,
            _maxUploadSizeInBytes = stub.session.maxUploadSizeInBytes
        )
        model.load(null)
        // uploadAll is called only after the one picked file appears as one confirmation item.
        idle { model.confirmationItems.value?.size == 1 }
        model.uploadAll()
        idle { model.getUploadFinished().value == true }

        // The file goes up as the request's body (AddAttachmentCall), and the server keeps its bytes.
        assertTrue(stub.requests.single { it.method == "POST" }.url.encodedPath.endsWith("/rows/12003/attachments"))
        // single() fails unless row 12003 now holds exactly one attachment.
        val uploaded = row(12003).allAttachments.single()
        assertEquals("site-photo.txt", uploaded.info.name)
        // removeSuffix strips the API version from the base URL, so the files path is built beside
        // it, followed by the attachment's id.
        val content = OkHttpClient().newCall(Request.Builder().url(server.baseUrl().removeSuffix("/2.0") + "/files/" + uploaded.id).build())
            .execute().body!!.string()
        assertEquals("north wall", content)
    }

    private fun idle(condition: () -> Boolean) {
        // Turns a false result from idleUntil into an AssertionError, so a condition that is never
        // reached fails at this call rather than at a later check.
        if (!AppStart.idleUntil(clock = Duration.ofMillis(50), condition = condition)) throw AssertionError("condition not reached")
    }
}
