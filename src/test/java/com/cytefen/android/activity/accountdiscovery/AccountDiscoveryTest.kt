/*
 * Drives the started, signed-in app against a StubServer. Home's first load starts the discovery
 * screen, which the test builds from that same intent. The test then picks the first row, sends
 * the request and reads the server's profile to find the stored request. AppStart holds app-wide
 * state, so pointAt must come before signIn, and reset must run after each test.
 */
package com.cytefen.android.activity.accountdiscovery

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.stubserver.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Through the started app: a user whose email domain has an organization is offered it
 * after home's first load, picks it and asks to join; the server records the request.
 */
@RunWith(AppRunner::class)
@Config(application = Cytefen::class)
class AccountDiscoveryTest {
    /**
     * Port 0 lets the system pick a free port, which port() later hands to AppStart and
     * serverProfile.
     */
    private val server = StubServer().start(0)

    @After
    fun stop() {
        server.stop()
        // Clears the app-wide state that pointAt and signIn set up, so the next test signs in
        // afresh.
        AppStart.reset()
    }

    @Test
    fun aUserAsksToJoinTheOrganizationThatHomeOffers() {
        AppStart.pointAt(server.port())
        val home = AppStart.signIn("morgan.ellis@example.test", "stub-Join-2026")
        var offered: Intent? = null
        // nextStartedActivity takes the intent off the queue, so the lambda keeps it in offered. A
        // false result from idleUntil fails here rather than at a later null.
        assertTrue(AppStart.idleUntil { offered = shadowOf(home).nextStartedActivity; offered != null })
        val discovery = Robolectric.buildActivity(AccountDiscoveryActivity::class.java, offered).setup().visible().get()
        val list = discovery.findViewById<RecyclerView>(R.id.accountList)!!
        // A RecyclerView binds its rows only after layout, so position 0 may have no holder until
        // the looper has run.
        assertTrue(AppStart.idleUntil { list.findViewHolderForAdapterPosition(0) != null })
        val send = discovery.findViewById<View>(R.id.sendRequestButton)!!
        // Send Request acts only once an organization is picked.
        assertFalse(send.isEnabled)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(send.isEnabled)
        send.performClick()
        // The get-started button appears only after the request has been answered, so it marks
        // when the server's record can be read.
        assertTrue(AppStart.idleUntil { discovery.findViewById<View>(R.id.getStartedButton) != null })
        val requests = AppStart.serverProfile(server, "morgan.ellis@example.test", "stub-Join-2026", "internal/serviceLicenseRequest")
            .getAsJsonObject("result").getAsJsonArray("pendingLicenseRequests")
        // single() fails unless exactly one pending request exists, so a request sent twice fails
        // as well.
        assertEquals(7001L, requests.single().asJsonObject["orgId"].asLong)
    }
}
