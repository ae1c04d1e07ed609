package com.cytefen.android.activity.attachment

import android.app.Activity
import android.app.AlertDialog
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
import android.content.pm.PackageManager
import android.widget.ImageView
import java.time.Duration
import android.net.Uri
import com.cytefen.android.R
import java.io.File
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Through the screen: a row's attachments list, opened as the row toolbar opens it. */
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

    /**
     * From the list at the start's size: one add button shows, with its icon and words, where the sheet lets
     * files be attached. Tapped, it opens its dial: take picture (the device has a camera), add file and add link
     * rise above it inside the window, each with its own icon and words; tapped again, the dial closes. Add file
     * opens the picker.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun theAddButtonOpensTheFilePicker() {
        shadowOf(ApplicationProvider.getApplicationContext<Cytefen>().packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        val list = openRowsList()
        val add = list.findViewById<ImageView>(R.id.fab_main)
        val dial = listOf(R.id.fab_take_picture, R.id.fab_add_file, R.id.fab_add_link).map { list.findViewById<ImageView>(it) }
        assertTrue(AppStart.idleUntil { AppStart.insideWindow(add) })
        assertNotNull(add.drawable)
        assertEquals("Add attachment", add.contentDescription)
        assertTrue(dial.none { it.isShown })
        // A finger on the add button's middle, which stays where it is while the button turns (a turned view's own
        // corner is elsewhere).
        val tapAdd = { AppStart.tapOnScreen(add.parent as View, add.left + add.width / 2f, add.top + add.height / 2f) }

        tapAdd()
        // They rise and grow to their places over the next frames.
        assertTrue(AppStart.idleUntil(clock = Duration.ofMillis(50)) { dial.all { AppStart.insideWindow(it) && it.alpha == 1f && it.scaleY == 1f } })
        assertEquals(listOf("Take a picture", "Add a file", "Add a link"), dial.map { it.contentDescription })
        assertEquals(3, dial.mapNotNull { it.drawable?.constantState }.toSet().size)
        // One above the other in the dial, the lowest above the add button (whose turn leaves its place as it is).
        (dial + add).zipWithNext { above, below -> assertTrue(above.y + above.height <= below.y) }

        tapAdd()
        assertTrue(AppStart.idleUntil { dial.none { it.isShown } })
        tapAdd()
        val addFile = dial[1]
        assertTrue(AppStart.idleUntil(clock = Duration.ofMillis(50)) { AppStart.insideWindow(addFile) && addFile.scaleY == 1f })
        // Only what the tap starts: the sign-in's started screens go first.
        while (shadowOf(list).nextStartedActivityForResult != null) Unit
        AppStart.tapOnScreen(addFile)
        assertTrue(AppStart.idleUntil { shadowOf(list).peekNextStartedActivityForResult() != null })
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(list).nextStartedActivityForResult.intent.action)
    }

    /** A tap downloads the file, and a viewer app is handed the app's own URI of its bytes. */
    @Test
    fun longPressingTheListBelowItsRowsKeepsTheScreenOpen() {
        val list = openRowsList()
        assertTrue(AppStart.idleUntil { "kickoff-agenda.txt" in AppStart.screenTexts(list) })
        list.findViewById<View>(R.id.attachment_recycler_view).performLongClick()
        assertFalse(list.isFinishing)
    }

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

    /** Once no app views the downloaded file: opening it again shows one error, which stays until dismissed. */
    @Test
    fun aFileNoAppOpensShowsOneError() {
        val list = openRowsList()
        var item: View? = null
        assertTrue(AppStart.idleUntil { item = list.window.decorView.textView("kickoff-agenda.txt"); item != null })
        while (!item!!.hasOnClickListeners()) item = item!!.parent as View
        val openIt = {
            item!!.performClick()
            Robolectric.buildActivity(OpenAttachmentActivity::class.java, shadowOf(list).nextStartedActivityForResult.intent).setup().get()
        }
        // The first open downloads the file into the cache.
        val first = openIt()
        assertTrue(AppStart.idleUntil { first.isFinishing })
        // Now no app on the device views it.
        shadowOf(list.application).checkActivities(true)
        openIt()
        val errors = { ShadowDialog.getShownDialogs().filter { it is AlertDialog && shadowOf(it).message == list.getString(R.string.unable_to_open_attachment) } }
        assertTrue(AppStart.idleUntil { errors().isNotEmpty() })
        // Time enough for a check with the server and a second try to open, which must not come.
        AppStart.idleUntil(2_000) { false }
        assertEquals(1, errors().size)
        assertTrue(errors()[0].isShowing)
    }

    /** A file picked from the add-file route; Upload acts only once the file is loaded, then sends it. */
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
