package com.cytefen.android.home.browse

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.activity.sheet.assertReadableColumns
import com.cytefen.android.activity.sheet.showSheet
import com.cytefen.android.home.findShownText
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.stubserver.StubServer
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * Through the started, signed-in app: Browse's Items tab lists the home's sheets, and its
 * + button's template gallery makes a sheet from a template in a new workspace, which opens with
 * its columns at a readable width. Both
 * screens are reached without navigation arguments, which their graph's defaults stand for.
 */
@RunWith(AppRunner::class)
@Config(application = Cytefen::class)
class BrowseTest {
    private lateinit var server: StubServer
    private lateinit var home: Activity

    @Before
    fun setUp() {
        server = StubServer().start(0)
        AppStart.pointAt(server.port())
        home = AppStart.signIn("casey.lane@example.test", "stub-Pass-2026")
    }

    @After
    fun tearDown() {
        AppStart.reset()
        server.stop()
    }

    /** The shown view with [id] under [view], or null. */
    private fun shown(view: View, id: Int): View? {
        if (view.id == id && view.isShown) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) shown(view.getChildAt(i), id)?.let { return it }
        return null
    }

    /** Taps the bottom bar's Browse, then Browse's Items tab. */
    private fun openItems() {
        assertTrue(AppStart.idleUntil { home.findViewById<View>(R.id.browse_dest) != null })
        home.findViewById<View>(R.id.browse_dest)!!.performClick()
        // A tab takes the tap on its whole view, which holds its label.
        var tab: View? = null
        assertTrue(AppStart.idleUntil { tab = home.window.decorView.findShownText(home.getString(R.string.home_tab_items)); tab != null })
        while (!tab!!.isClickable) tab = tab!!.parent as View
        tab!!.performClick()
    }

    @Test
    fun browsesItemsTabListsTheHomesSheets() {
        openItems()
        assertTrue(AppStart.idleUntil { home.window.decorView.findShownText("Project plan") != null })
    }

    @Test
    fun theItemsPlusButtonsGalleryMakesASheetInANewWorkspace() {
        openItems()
        var plus: View? = null
        assertTrue(AppStart.idleUntil { plus = shown(home.window.decorView, R.id.fab); plus != null })
        plus!!.performClick()

        var create: View? = null
        assertTrue(AppStart.idleUntil { create = shown(home.window.decorView, R.id.create_sheet); create != null })
        // The category list's "Project management", whose one template is "Simple project".
        AppStart.tapOnScreen(shown(home.window.decorView, R.id.category_spinner)!!)
        var category: View? = null
        assertTrue(AppStart.idleUntil { category = shadowOf(home.application).latestPopupWindow?.contentView?.findShownText("Project management"); category != null })
        AppStart.tapOnScreen(category!!)
        assertTrue(AppStart.idleUntil(clock = Duration.ofMillis(50)) { home.window.decorView.findShownText("Simple project") != null })
        var dialog: AlertDialog? = null
        // Create acts once the gallery has picked its first template.
        assertTrue(AppStart.idleUntil {
            create!!.performClick()
            dialog = ShadowDialog.getLatestDialog() as? AlertDialog
            dialog?.isShowing == true
        })
        dialog!!.findViewById<EditText>(R.id.item_name)!!.setText("Budget 2027")
        dialog!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        assertTrue(AppStart.idleUntil {
            val serverHome = AppStart.serverProfile(server, "casey.lane@example.test", "stub-Pass-2026", "home")
            serverHome["workspaces"].asJsonArray.map { it.asJsonObject }
                .any { it["name"].asString == "Budget 2027" && it["sheets"].asJsonArray.size() == 1 }
        })
        // The new sheet opens with the template's columns, which have no width of their own, at a readable width.
        var opened: Intent? = null
        assertTrue(AppStart.idleUntil { opened = shadowOf(home).nextStartedActivity ?: shadowOf(home.application).nextStartedActivity; opened != null })
        assertReadableColumns(showSheet(opened!!), "Task", "Status", "Due")
    }
}
