package com.cytefen.android.activity.discussion

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.cytefen.android.AppController
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.activity.sheet.openSheet
import com.cytefen.android.activity.sheet.serverSheet
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.stubserver.StubServer
import com.google.gson.JsonParser
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/**
 * Through the signed-in app: the sheet menu's "Conversations" lists the seed's
 * thread; a conversation started there, and a reply posted in the thread that a tap opens, are
 * listed and kept by the stand-in server; a reply to a thread deleted meanwhile is refused with
 * word that the conversation is gone; a file attached to a comment is listed under it.
 */
@RunWith(AppRunner::class)
@Config(application = Cytefen::class)
class CommentThreadActivityTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer().start(0)
        AppStart.pointAt(server.port())
    }

    @After
    fun tearDown() {
        AppStart.reset()
        server.stop()
    }

    /** Lets the main looper's clock run (lists lay out on the next frame) until [condition] holds. */
    private fun within(condition: () -> Boolean) = AppStart.idleUntil(clock = Duration.ofMillis(50), condition = condition)

    private fun <T : Activity> started(from: Activity, type: Class<T>): T {
        var intent: Intent? = null
        check(within { intent = shadowOf(from).nextStartedActivity; intent != null }) { "nothing started" }
        return Robolectric.buildActivity(type, intent).setup().visible().get()
    }

    /** The shown text views in [activity]'s comment list, the one holding [text] first. */
    private fun listed(activity: Activity, text: String? = null): List<TextView> {
        val found = mutableListOf<TextView>()
        fun walk(view: View) {
            if (view is TextView && view.isShown) found += view
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.findViewById<View>(R.id.commentThreadsListView)!!)
        return found.sortedBy { it.text.toString() != text }
    }

    private fun serverComments(): List<String> {
        val read = URL("http://127.0.0.1:${server.port()}/2.0/sheets/1001/discussions/13001").openConnection() as HttpURLConnection
        read.setRequestProperty("Authorization", "Bearer " + AppController.getInstance().model.session.accessToken)
        return JsonParser.parseString(read.inputStream.reader().readText()).asJsonObject
            .getAsJsonArray("comments").map { it.asJsonObject["text"].asString }
    }

    /** The sheet menu's "Conversations" of "Project plan", its seed thread listed. */
    private fun openConversations(): CommentThreadListActivity {
        val grid = openSheet(AppStart.signIn("casey.lane@example.test", "stub-Pass-2026"))
        shadowOf(grid).clickMenuItem(R.id.menu_conversation)
        val list = started(grid, CommentThreadListActivity::class.java)
        assertTrue(within { listed(list).any { it.text.toString() == "Is the budget final?" } })
        return list
    }

    private fun post(screen: Activity, text: String) {
        screen.findViewById<EditText>(R.id.new_reply_text)!!.setText(text)
        screen.findViewById<View>(R.id.submit_reply_button)!!.performClick()
    }

    @Test
    fun startsAConversationOnTheSheet() {
        val list = openConversations()
        post(list, "Who books the caterer?")

        assertTrue(within { listed(list).any { it.text.toString() == "Who books the caterer?" } })
        val onServer = serverSheet(server.port(), 1001).getAsJsonArray("discussions").map { it.asJsonObject }
        assertEquals(listOf("Who books the caterer?"), onServer.map { it.getAsJsonArray("comments")[0].asJsonObject["text"].asString })
    }

    /** Taking back a letter of an @mention already in the reply opens the people picker on it again. */
    @Test
    fun editingAnAtMentionInTheReplyOpensThePickerAgain() {
        val list = openConversations()
        val reply = list.findViewById<EditText>(R.id.new_reply_text)!!
        reply.setText("Ask @casey.lane@example.test")
        reply.requestFocus()
        reply.setSelection(reply.length())

        reply.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))

        assertEquals("Ask @casey.lane@example.tes", reply.text.toString())
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.atMentionPicker)!!.visibility)
    }

    private fun openThread(list: CommentThreadListActivity): CommentThreadActivity {
        var item: View = listed(list, "Is the budget final?").first()
        while (!item.hasOnClickListeners()) item = item.parent as View
        item.performClick()

        val thread = started(list, CommentThreadActivity::class.java)
        assertTrue(within { listed(thread).any { it.text.toString() == "Is the budget final?" } })
        return thread
    }

    @Test
    fun opensAConversationAndPostsAReply() {
        val thread = openThread(openConversations())
        post(thread, "Yes, signed off")

        // The reply is listed under the thread's first comment (the grid holds comments in no order).
        val comments = listOf("Is the budget final?", "Yes, signed off")
        assertTrue(within { listed(thread).map { it.text.toString() }.filter { it in comments } == comments })
        assertEquals(comments, serverComments())
    }

    /** A picked file that can no longer be read (removed meanwhile) gets word that it could not be attached. */
    @Test
    fun aPickedFileThatCannotBeReadIsReportedNotAttached() {
        val thread = openThread(openConversations())
        thread.findViewById<View>(R.id.attachment_button)!!.performClick()
        var add: View? = null
        check(within {
            val rows = ArrayList<View>()
            thread.supportFragmentManager.findFragmentByTag("attachment_bottom_sheet")?.view
                ?.findViewsWithText(rows, thread.getString(R.string.add_attachment), View.FIND_VIEWS_WITH_TEXT)
            add = rows.firstOrNull { it.hasOnClickListeners() }
            add != null
        }) { "no attachment menu" }
        add!!.performClick()
        var picker: Intent? = null
        check(within { picker = shadowOf(thread).nextStartedActivityForResult?.intent; picker != null }) { "no file picker" }
        val gone = Uri.fromFile(File(thread.cacheDir, "removed-notes.txt"))
        shadowOf(thread).receiveResult(picker!!, Activity.RESULT_OK, Intent().setData(gone))

        assertTrue(within { thread.getString(R.string.attachments_error_generic) in AppStart.screenTexts(thread) })
    }

    @Test
    fun aReplyToAThreadDeletedMeanwhileTellsTheUserItIsGone() {
        val thread = openThread(openConversations())
        val delete = URL("http://127.0.0.1:${server.port()}/2.0/sheets/1001/discussions/13001").openConnection() as HttpURLConnection
        delete.requestMethod = "DELETE"
        delete.setRequestProperty("Authorization", "Bearer " + AppController.getInstance().model.session.accessToken)
        assertEquals(200, delete.responseCode)
        post(thread, "Yes, signed off")

        assertTrue(within { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message.toString() } == thread.getString(R.string.comment_error_object_not_found) })
    }

    /** A file attached to the thread's comment on the server (as from another device) is listed, by its name, in the thread. */
    @Test
    fun aFileAttachedToACommentIsListedInItsThread() {
        val grid = openSheet(AppStart.signIn("casey.lane@example.test", "stub-Pass-2026"))
        val upload = URL("http://127.0.0.1:${server.port()}/2.0/sheets/1001/comments/14001/attachments").openConnection() as HttpURLConnection
        upload.requestMethod = "POST"
        upload.doOutput = true
        upload.setRequestProperty("Authorization", "Bearer " + AppController.getInstance().model.session.accessToken)
        upload.setRequestProperty("Content-Type", "text/plain")
        upload.setRequestProperty("Content-Disposition", "attachment; filename=\"budget.txt\"")
        upload.outputStream.use { it.write("Budget: 4200".toByteArray()) }
        assertEquals(200, upload.responseCode)
        shadowOf(grid).clickMenuItem(R.id.menu_conversation)
        val list = started(grid, CommentThreadListActivity::class.java)
        assertTrue(within { listed(list).any { it.text.toString() == "Is the budget final?" } })

        val thread = openThread(list)
        assertTrue(within { listed(thread).any { it.text.toString() == "budget.txt" } })
    }
}
