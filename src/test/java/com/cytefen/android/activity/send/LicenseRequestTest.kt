/*
 * Signs in as a view-only member against a stub server, opens the sheet and asks for column
 * properties. The licence dialog shows instead of the column editor; its positive button leads to
 * the request screen, whose commit sends the request. The test then reads the server's pending
 * licence requests with the session's bearer token until the member's email appears.
 */
package com.cytefen.android.activity.send

import android.app.AlertDialog
import android.content.DialogInterface
import com.cytefen.android.AppController
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.activity.sheet.openSheet
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.stubserver.StubServer
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/**
 * Through the signed-in app: a member of an organization without a licence may only
 * view; editing the columns asks for a licence instead, and the request reaches the server.
 */
@RunWith(AppRunner::class)
@Config(application = Cytefen::class)
class LicenseRequestTest {
    /**
     * Started at construction, so each test instance gets its own server; the test reads its port
     * back through port().
     */
    private val server = StubServer().start(0)

    @After
    fun tearDown() {
        AppStart.reset()
        server.stop()
    }

    @Test
    fun anUnlicensedUserAsksForALicenceInsteadOfEditingColumns() {
        // Must run before signIn so the sign-in goes to this server.
        AppStart.pointAt(server.port())
        val grid = openSheet(AppStart.signIn("drew.hayes@example.test", "stub-View-2026"))
        shadowOf(grid).clickMenuItem(R.id.menu_column_properties)
        assertTrue(AppStart.idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        // The column editor does not open: the licence check stays in force.
        assertNull(shadowOf(grid).nextStartedActivity)
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(AppStart.idleUntil { AppStart.screenTexts(grid).contains(grid.getString(R.string.send_license_request_title)) })
        shadowOf(grid).clickMenuItem(R.id.menu_commit)
        assertTrue(AppStart.idleUntil { pendingRequests().contains("drew.hayes@example.test") })
        // Reads result.pendingLicenseRequests[0].orgId from the JSON; the first pending request
        // must carry 7002.
        assertEquals(7002L, JsonParser.parseString(pendingRequests()).asJsonObject["result"].asJsonObject["pendingLicenseRequests"].asJsonArray[0].asJsonObject["orgId"].asLong)
    }

    /**
     * Returns the raw JSON body. An error status makes inputStream throw an IOException, not
     * return text.
     */
    private fun pendingRequests(): String {
        val read = URL("http://127.0.0.1:${server.port()}/2.0/internal/serviceLicenseRequest").openConnection() as HttpURLConnection
        read.setRequestProperty("Authorization", "Bearer " + AppController.getInstance().model.session.accessToken)
        return read.inputStream.reader().readText()
    }
}
