package com.cytefen.android.activity.sharing

import androidx.test.core.app.ApplicationProvider
import com.cytefen.android.Cytefen
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.model.Sharing
import com.cytefen.android.model.StubServerSession
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.smsheet.AccessLevel
import com.cytefen.stubserver.StubServer
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AlertDialog
import com.cytefen.android.R
import com.cytefen.android.widgets.HorizontalDividerDecoration
import com.cytefen.android.widgets.email.CollaboratorSelectionView
import com.cytefen.android.widgets.email.MultiCollaboratorEditView
import com.cytefen.android.home.tapText
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * Through the screen, in the signed-in app: a sheet's shares, a share's level changed on its edit screen
 * (its row tapped, a level picked, saved), the server holding the new level, and a person added.
 */
@RunWith(AppRunner::class)
@Config(application = Cytefen::class)
class DisplaySharesActivityTest {
    private lateinit var server: StubServer
    private lateinit var stub: StubServerSession
    private val app: Cytefen get() = ApplicationProvider.getApplicationContext()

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

    private fun DisplaySharesActivity.levels() =
        _model.shares.value.orEmpty().associate { it.id to it.access.accessLevel }

    @Test
    fun addsAShareAndChangesItsLevel() {
        val intent = DisplaySharesActivity.getStartIntent(app, CytefenItemId(1001, "sheet"), null, null)
        val shares = Robolectric.buildActivity(DisplaySharesActivity::class.java, intent).setup().visible().get()
        assertTrue(AppStart.idleUntil { shares._hasBeenLoaded })
        assertEquals(AccessLevel.Editor, shares.levels()["robin.park@example.test"])
        // Robin's row opens the edit screen, where Viewer is picked among the levels and saved.
        assertTrue(tapText({ shares.window.decorView }, "Robin Park"))
        val viewer = { shares.findViewById<View>(R.id.viewer_button) }
        assertTrue(AppStart.idleUntil { viewer()?.isShown == true })
        viewer()!!.performClick()
        shadowOf(shares).clickMenuItem(R.id.menu_commit)
        assertTrue(AppStart.idleUntil { shares.levels()["robin.park@example.test"] == AccessLevel.Viewer })
        // The server holds the new level: the shares read afresh have it.
        val reread = Sharing(shares.itemContent, null)
        assertTrue(AppStart.idleUntil {
            reread.refresh(stub.session).get()
            reread.readLock.run { lock(); try { reread.shares.any { it.person.id == "robin.park@example.test" && it.accessLevel == AccessLevel.Viewer } } finally { unlock() } }
        })

        val request = Sharing.AddRequest(arrayOf("sam.ortiz@example.test"), longArrayOf(), AccessLevel.Viewer, false, "Project plan", "Have a look")
        shares.launch { shares.submitAddRequest(request, shares.itemContent) }
        assertTrue(AppStart.idleUntil { shares.levels()["sam.ortiz@example.test"] == AccessLevel.Viewer })
    }

    private fun View.editView(): MultiCollaboratorEditView? =
        this as? MultiCollaboratorEditView ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).editView() } }

    /**
     * As the user does it, at the start's size: the add button, a new person's email typed into the
     * To line, a level picked, then send.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun theAddButtonSharesTheSheetWithANewPersonAtTheLevelPicked() {
        val intent = DisplaySharesActivity.getStartIntent(app, CytefenItemId(1001, "sheet"), null, null)
        val shares = Robolectric.buildActivity(DisplaySharesActivity::class.java, intent).setup().visible().get()
        assertTrue(AppStart.idleUntil { shares._hasBeenLoaded })
        // The shares are parted by plain lines.
        val divider = (shares.findViewById<RecyclerView>(R.id.shares_list).getItemDecorationAt(0) as HorizontalDividerDecoration).m_dividerDrawable
        assertTrue(divider is GradientDrawable && divider.intrinsicHeight <= Math.ceil(shares.resources.displayMetrics.density.toDouble()))
        shares.findViewById<View>(R.id.add_share)!!.performClick()
        var to: MultiCollaboratorEditView? = null
        assertTrue(AppStart.idleUntil { to = shares.window.decorView.editView(); to != null })
        // The add screen shows with its Send in the action bar.
        assertTrue(AppStart.idleUntil { shares.findViewById<View>(R.id.menu_commit) != null })
        // The empty To line tells what to type there; tapped, it takes the address typed.
        val line = shares.findViewById<CollaboratorSelectionView>(R.id.send_to)
        assertTrue(AppStart.idleUntil { AppStart.insideWindow(line.displayView) })
        assertEquals(shares.getString(R.string.send_to_hint), line.displayView.hint.toString())
        AppStart.tapOnScreen(line)
        assertTrue(AppStart.idleUntil { to!!.isShown && to!!.hasFocus() })
        shares.window.decorView.findFocus().onCreateInputConnection(EditorInfo())!!.commitText("sam.ortiz@example.test", 1)
        assertEquals("sam.ortiz@example.test", to!!.text.toString())

        val permissionArea = shares.findViewById<View>(R.id.permissionArea)!!
        permissionArea.performClick()
        val levels = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(levels.isShowing)
        val viewer = shares.getString(AccessLevelPresentation(AccessLevel.Viewer).stringRes)
        levels.listView.performItemClick(null, (0 until levels.listView.adapter.count).first { levels.listView.adapter.getItem(it) == viewer }, 0)
        levels.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // OK closes the dialog and the add screen shows the level picked.
        assertTrue(AppStart.idleUntil { !levels.isShowing && permissionArea.findViewById<TextView>(R.id.permission).text.toString() == viewer })
        // Send is enabled once an address is typed.
        assertTrue(AppStart.idleUntil { shares.findViewById<View>(R.id.menu_commit)?.isEnabled == true })
        shares.findViewById<View>(R.id.menu_commit)!!.performClick()

        val reread = Sharing(shares.itemContent, null)
        assertTrue(AppStart.idleUntil {
            reread.refresh(stub.session).get()
            reread.readLock.run { lock(); try { reread.shares.any { it.person.id == "sam.ortiz@example.test" && it.accessLevel == AccessLevel.Viewer } } finally { unlock() } }
        })
    }
}
