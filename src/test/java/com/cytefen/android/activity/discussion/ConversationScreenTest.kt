package com.cytefen.android.activity.discussion

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.activity.sheet.ActionItem
import com.cytefen.android.activity.sheet.gridStateMachine
import com.cytefen.android.activity.sheet.openSheet
import com.cytefen.android.activity.sheet.serverSheet
import com.cytefen.android.activity.sheet.view.grid.GridController
import com.cytefen.android.contacts.views.FaceView
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.stubserver.StubServer
import java.time.Duration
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
import org.robolectric.annotation.GraphicsMode

/**
 * At the start's size: row 4's conversations of "Project plan" read below the app
 * bar, with the reply field and its send button at the bottom; the mention picker shows only while
 * a mention is typed; a conversation started there lists its comment between the bar and the
 * reply field, and the server holds it.
 */
@RunWith(AppRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Cytefen::class, qualifiers = "w411dp-h891dp")
class ConversationScreenTest {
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

    private fun within(condition: () -> Boolean) = AppStart.idleUntil(clock = Duration.ofMillis(50), condition = condition)

    /** [view]'s top and bottom in its window, once it is shown with a size. */
    private fun span(view: View): IntRange {
        val place = AppStart.placeInWindow(view)
        assertTrue("${view.resources.getResourceEntryName(view.id)} is not shown", view.isShown && view.height > 0)
        return place.top until place.bottom
    }

    /** The shown text view under [root] that reads [text]. */
    private fun shown(root: View, text: String): TextView? = when {
        root is TextView && root.isShown && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { shown(root.getChildAt(it), text) }
        else -> null
    }

    /**
     * Whether [face], drawn in its window as the screen draws it, shows its colour over most of its
     * place and, in the middle, white initials on it.
     */
    private fun drawsAFace(face: FaceView): Boolean {
        val window = AppStart.drawn(face.rootView)
        val place = AppStart.placeInWindow(face)
        val pixels = (place.left until place.right).flatMap { x -> (place.top until place.bottom).map { y -> window.getPixel(x, y) } }
        val middle = (place.left + face.width / 4 until place.right - face.width / 4).flatMap { x ->
            (place.top + face.height / 4 until place.bottom - face.height / 4).map { y -> window.getPixel(x, y) }
        }
        return face.m_text.isNotEmpty() && pixels.count { it == face.m_circleColor } > pixels.size / 2 && Color.WHITE in middle
    }

    /** The shown text view of [activity]'s comment list that reads [text]. */
    private fun listed(activity: Activity, text: String): TextView? = shown(activity.findViewById(R.id.commentThreadsListView), text)

    @Test
    fun startsAConversationOnARowBelowTheBar() {
        val grid = openSheet(AppStart.signIn("casey.lane@example.test", "stub-Pass-2026"))
        val cells = grid.gridStateMachine
        cells.tapRowHeader(4)
        assertTrue(AppStart.idleUntil { cells.isRowSelected(4) })
        (grid.viewControllerSwitcher.activeController as GridController).onToolbarAction(ActionItem.ROW_TOOLBAR_COMMENT_COUNT, cells.selection)
        var intent: Intent? = null
        assertTrue(within { intent = shadowOf(grid).nextStartedActivity; intent != null })
        val list = Robolectric.buildActivity(CommentThreadListActivity::class.java, intent).setup().visible().get()
        val field = list.findViewById<EditText>(R.id.new_reply_text)
        val send = list.findViewById<View>(R.id.submit_reply_button)
        val picker = list.findViewById<View>(R.id.atMentionPicker)
        assertTrue(within { field.isShown && field.height > 0 })

        // The filter tabs and the context line are under the bar's toolbar; the reply field, with its hint, the
        // author's face, and the send button lie side by side at the bottom of the window; no mention picker yet.
        val window = list.window.decorView.height
        val bar = span(list.findViewById(R.id.app_bar))
        val toolbar = span(list.findViewById(R.id.toolbar))
        assertTrue(span(list.findViewById(R.id.tabs)).first >= toolbar.last && span(list.findViewById(R.id.comment_context_details_text)).first >= toolbar.last)
        assertTrue(drawsAFace(list.findViewById(R.id.author_face)))
        assertEquals(list.getString(R.string.hint_new_comment), field.hint.toString())
        val input = span(list.findViewById(R.id.commentInputView))
        assertTrue("$input in $window below $bar", input.first > bar.last && input.last < window)
        assertTrue(span(field).first in input && span(send).first in input && span(send).first < span(field).last)
        assertFalse(picker.isShown)

        // Typing "@" shows the people to mention between the bar and the field; picking one hides them.
        field.text.append("@")
        var robin: View? = null
        assertTrue(within { robin = shown(picker, "Robin Park"); robin != null })
        assertTrue(span(picker).first > bar.last && span(picker).last < input.first)
        while (!robin!!.hasOnClickListeners()) robin = robin!!.parent as View
        robin!!.performClick()
        assertTrue(within { !picker.isShown })

        field.text.append("which vendor quoted the lowest?")
        send.performClick()
        val posted = "@robin.park@example.test which vendor quoted the lowest?"
        var comment: TextView? = null
        assertTrue(within { comment = listed(list, posted); comment != null })
        assertTrue(within { field.text.isEmpty() })
        val author = listed(list, "Casey Lane")!!
        // The comment and its author read one under the other, below the bar and above the reply field.
        for (line in listOf(comment!!, author)) assertTrue(span(line).first > bar.last && span(line).last < span(list.findViewById(R.id.commentInputView)).first)
        assertTrue(span(comment!!).last < span(author).first || span(author).last < span(comment!!).first)
        // Its author's face shows the initials on their colour.
        var commentItem: View = comment!!
        while (commentItem.findViewById<View>(R.id.face) == null) commentItem = commentItem.parent as View
        assertTrue(drawsAFace(commentItem.findViewById(R.id.face)))

        // Tapped, the conversation opens on its own screen, read the same way.
        var item: View = comment!!
        while (!item.hasOnClickListeners()) item = item.parent as View
        item.performClick()
        var next: Intent? = null
        assertTrue(within { next = shadowOf(list).nextStartedActivity; next != null })
        val thread = Robolectric.buildActivity(CommentThreadActivity::class.java, next).setup().visible().get()
        var opened: TextView? = null
        assertTrue(within { opened = listed(thread, posted); opened != null })
        assertTrue(span(opened!!).first > span(thread.findViewById(R.id.app_bar)).last && span(opened!!).last < span(thread.findViewById(R.id.commentInputView)).first)
        assertFalse(thread.findViewById<View>(R.id.atMentionPicker).isShown)

        // The server lists the conversation under row 4 (id 12004).
        val row = serverSheet(server.port(), 1001).getAsJsonArray("rows").map { it.asJsonObject }.first { it["id"].asLong == 12004L }
        val onServer = row.getAsJsonArray("discussions").map { it.asJsonObject }
        assertEquals(listOf(posted), onServer.flatMap { it.getAsJsonArray("comments").map { c -> c.asJsonObject["text"].asString } })
    }
}
