package com.cytefen.android.activity.attachment

import android.app.Activity
import androidx.test.core.app.ApplicationProvider
import com.cytefen.android.Cytefen
import com.cytefen.android.model.Row
import com.cytefen.android.model.StubServerSession
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.stubserver.StubServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** ATT-1 through the screen: a row's attachments list, opened as the row toolbar opens it. */
@RunWith(AppRunner::class)
@Config(application = Cytefen::class)
class AttachmentListActivityTest {
    private lateinit var server: StubServer
    private lateinit var stub: StubServerSession

    @Before
    fun setUp() {
        server = StubServer().start(0)
        AppStart.pointAt(server.port())
        AppStart.signIn("casey.lane@example.test", "stub-Pass-2026")
        stub = StubServerSession(server)
    }

    @After
    fun tearDown() {
        AppStart.reset()
        stub.close()
    }

    @Test
    fun listsARowsAttachments() {
        val grid = stub.sheet(1001)
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        AttachmentListActivity.startForResult(caller, Row.getLocator(grid, 12001), 1)
        val intent = shadowOf(caller).nextStartedActivityForResult.intent
        val list = Robolectric.buildActivity(AttachmentListActivity::class.java, intent).setup().visible().get()

        assertTrue(AppStart.idleUntil { "kickoff-agenda.txt" in AppStart.screenTexts(list) })
    }
}
