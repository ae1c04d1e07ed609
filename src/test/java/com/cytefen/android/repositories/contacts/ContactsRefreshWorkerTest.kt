/*
 * Runs the whole app under AppRunner against a local StubServer and checks that signing in leads
 * to the server's contacts being stored. Setup runs in order: start the server, point AppStart at
 * its port, then enable background work before the sign-in. Teardown stops the work before
 * AppStart.reset, so no worker from this test runs after the reset.
 */
package com.cytefen.android.repositories.contacts

import androidx.test.core.app.ApplicationProvider
import com.cytefen.android.Cytefen
import com.cytefen.android.di.DaggerAppComponent
import com.cytefen.android.repositories.runBackgroundWork
import com.cytefen.android.repositories.stopBackgroundWork
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.stubserver.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The sign-in starts the contacts refresh (LoginActivity), and once the device is online
 * its worker, which the app's WorkManager runs, stores the server's contacts for autocomplete.
 */
@RunWith(AppRunner::class)
@Config(application = Cytefen::class)
class ContactsRefreshWorkerTest {
    private lateinit var server: StubServer
    private val app: Cytefen get() = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        server = StubServer().start(0)
        AppStart.pointAt(server.port())
        runBackgroundWork(app)
    }

    @After
    fun stop() {
        stopBackgroundWork(app)
        AppStart.reset()
        server.stop()
    }

    @Test
    fun theSignInsRefreshStoresTheServersContacts() {
        AppStart.signIn("casey.lane@example.test", "stub-Pass-2026")
        val contacts = (app.appComponent as DaggerAppComponent.AppComponentImpl).contactsRepositoryImplProvider.get()
        val stored = { runBlocking { contacts.getContacts(null) }.map { it.email }.sorted() }
        // The refresh runs in the background, so idleUntil keeps checking until the sorted stored
        // emails equal the expected two, and the assertion fails if they never do.
        assertTrue(AppStart.idleUntil { stored() == listOf("robin.park@example.test", "sam.ortiz@example.test") })
    }
}
