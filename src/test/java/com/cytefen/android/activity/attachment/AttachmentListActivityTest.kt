package com.cytefen.android.activity.attachment

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.cytefen.android.Cytefen
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.model.Row
import com.cytefen.android.model.StubServerSession
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.stubserver.StubServer
import android.Manifest
import android.net.Uri
import com.cytefen.android.R
import java.io.File
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** ATT-1, ATT-3 through the screen: a row's attachments list, opened as the row toolbar opens it. */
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

    private fun openRowsList(): AttachmentListActivity {
        val grid = stub.sheet(1001)
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        AttachmentListActivity.startForResult(caller, Row.getLocator(grid, 12001), 1)
        val intent = shadowOf(caller).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(AttachmentListActivity::class.java, intent).setup().visible().get()
    }

    @Test
    fun listsARowsAttachments() {
        val list = openRowsList()
        assertTrue(AppStart.idleUntil { "kickoff-agenda.txt" in AppStart.screenTexts(list) })
    }

    /** ATT-2 from the list: the add button shows where the sheet lets files be attached, and its add-file button opens the picker. */
    @Test
    fun theAddButtonOpensTheFilePicker() {
        val list = openRowsList()
        val add = list.findViewById<View>(R.id.fab_main)
        assertTrue(AppStart.idleUntil { add.isShown })
        AppStart.tapOnScreen(add)
        val addFile = list.findViewById<View>(R.id.fab_add_file)
        assertTrue(AppStart.idleUntil { addFile.isShown })
        // Only what the tap starts: the sign-in's started screens go first.
        while (shadowOf(list).nextStartedActivityForResult != null) Unit
        AppStart.tapOnScreen(addFile)
        assertTrue(AppStart.idleUntil { shadowOf(list).peekNextStartedActivityForResult() != null })
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(list).nextStartedActivityForResult.intent.action)
    }

    /** ATT-3: a tap downloads the file, and a viewer app is handed the app's own URI of its bytes. */
    @Test
    fun opensAnAttachmentInAViewer() {
        val list = openRowsList()
        var item: View? = null
        assertTrue(AppStart.idleUntil { item = list.window.decorView.textView("kickoff-agenda.txt"); item != null })
        while (!item!!.hasOnClickListeners()) item = item!!.parent as View
        item!!.performClick()
        val open = Robolectric.buildActivity(OpenAttachmentActivity::class.java, shadowOf(list).nextStartedActivityForResult.intent).setup().get()

        var viewer: Intent? = null
        // Started ones are queued app-wide: the open screen itself comes first.
        assertTrue(AppStart.idleUntil { viewer = shadowOf(open).nextStartedActivity; viewer?.action == Intent.ACTION_VIEW })
        assertEquals("text/plain", viewer!!.type)
        val attachment = stub.sheet(1001).locateItem(listOf(CytefenItemId(12001, "row"))).let { it as Row }.allAttachments.single()
        val onServer = URL(server.baseUrl().removeSuffix("/2.0") + "/files/" + attachment.id).readText()
        assertEquals(onServer, list.contentResolver.openInputStream(viewer!!.data!!)!!.reader().readText())
    }

    /** ATT-2: a file picked from the add-file route; Upload acts only once the file is loaded, then sends it. */
    @Test
    fun uploadsAPickedFileOnceItIsLoaded() {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        AttachmentListActivity.startWithAddFile(caller, Row.getLocator(stub.sheet(1001), 12003), 1, false)
        val list = Robolectric.buildActivity(AttachmentListActivity::class.java, shadowOf(caller).nextStartedActivityForResult.intent).setup().visible().get()
        val picker = shadowOf(list).nextStartedActivityForResult.intent
        shadowOf(list.application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val file = File(list.cacheDir, "site-photo.txt").apply { writeText("north wall") }
        shadowOf(list).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))

        val upload = list.findViewById<View>(R.id.upload_button)!!
        // While the picked file still loads, Upload can't be tapped.
        assertFalse(upload.isEnabled && "site-photo.txt" !in AppStart.screenTexts(list))
        assertTrue(AppStart.idleUntil { upload.isEnabled })
        upload.performClick()
        // The server is asked again at most once a second.
        var nextAsk = 0L
        assertTrue(AppStart.idleUntil {
            System.currentTimeMillis() > nextAsk && run {
                nextAsk = System.currentTimeMillis() + 1_000
                (stub.sheet(1001).locateItem(listOf(CytefenItemId(12003, "row"))) as Row).allAttachments.any { it.info.name == "site-photo.txt" }
            }
        })
    }

    private fun View.textView(text: String): View? {
        if (this is TextView && this.text?.toString() == text && isShown) return this
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).textView(text)?.let { return it }
        return null
    }
}
