package com.cytefen.android.home.common

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.activity.sheet.assertReadableColumns
import com.cytefen.android.activity.sheet.showSheet
import com.cytefen.android.home.tapText
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.stubserver.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * Through the started, signed-in app: the user's own template in a workspace, tapped in
 * Browse, asks for the new sheet's name; the sheet is made on the stand-in server, in that
 * workspace, and opens with its columns at a readable width.
 */
@RunWith(AppRunner::class)
@Config(application = Cytefen::class)
class UserTemplateTest {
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

    @Test
    fun aSheetIsMadeFromTheUsersOwnTemplateUnderTheNameGiven() {
        assertTrue(AppStart.idleUntil { home.findViewById<android.view.View>(R.id.browse_dest) != null })
        home.findViewById<android.view.View>(R.id.browse_dest)!!.performClick()
        assertTrue(tapText({ home.window.decorView }, "Operations"))
        assertTrue(tapText({ home.window.decorView }, "Inspection checklist"))

        var dialog: AlertDialog? = null
        assertTrue(AppStart.idleUntil { dialog = ShadowDialog.getLatestDialog() as? AlertDialog; dialog?.isShowing == true })
        assertEquals("Inspection checklist", dialog!!.findViewById<EditText>(R.id.item_name)!!.text.toString())
        dialog!!.findViewById<EditText>(R.id.item_name)!!.setText("Ladder checks")
        dialog!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        var opened: Intent? = null
        assertTrue(AppStart.idleUntil { opened = shadowOf(home).nextStartedActivity ?: shadowOf(home.application).nextStartedActivity; opened != null })
        // The sheet opens with the template's columns, which have no width of their own, at a readable width.
        assertReadableColumns(showSheet(opened!!), "Check", "Done")
        val operations = AppStart.serverProfile(server, "casey.lane@example.test", "stub-Pass-2026", "workspaces/3001")
        assertTrue(operations["sheets"].asJsonArray.any { it.asJsonObject["name"].asString == "Ladder checks" })
    }
}
