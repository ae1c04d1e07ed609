/*
 * The single test signs in against a StubServer, loads a work app's manifest and builds a
 * ListActionViewRequester for one page and one persona. It then checks the loaded view
 * configuration and that running an action writes to a row. The steps must run in order: signIn
 * supplies the token for the client, the manifest supplies the page and the persona, and the
 * loaded config supplies the action's networkPostPropertyId.
 */
package com.cytefen.android.apiclientprovider

import android.app.Application
import com.cytefen.stubserver.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A work app's list action view against the stand-in server: the view's configuration
 * comes for the page of the app's persona, and a row action changes the row it runs on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ListActionViewRequesterTest {
    private lateinit var server: StubServer

    @Before
    fun startServer() {
        // Port 0 lets the server take any free port, which the client helpers read back through
        // port() and baseUrl().
        server = StubServer().start(0)
    }

    @After
    fun stopServer() {
        server.stop()
    }

    @Test
    fun aRowActionChangesItsRow() = runBlocking {
        val auth = server.signIn().body()!!
        val api = server.apiClient(auth.accessToken)
        val manifest = api.workAppApiService.getManifest("wa-field-ops").body()!!
        val page = manifest.pages.single { it.directId == "lav-open-inspections" }
        // getValue throws if the manifest's personas map has no entry for this key, which fails
        // the test before any request is made.
        val requester = ListActionViewRequester(api.workAppApiService, page, manifest, manifest.personas.getValue("19001"))

        val config = requester.loadConfig(false)
        assertEquals(listOf("Start", "Done"), config.getButtonProperties().map { it.labelContent })
        assertEquals(listOf(11101L, 11102L, 11103L), config.allColumnIds)

        // The action is chosen by its button label and run on row 12102.
        requester.performAction(12102L, config.actions.single { it.configuration.buttonProperties.labelContent == "Done" }.networkPostPropertyId)
        @Suppress("UNCHECKED_CAST")
        val cells = api.apiService.getRow(1002L, 12102L).body()!!["cells"] as List<Map<String, Any?>>
        // Untyped JSON decoding turns numbers into Double, so the column id is compared as
        // 11102.0.
        assertEquals("Done", cells.first { it["columnId"] == 11102.0 }["objectValue"])
    }
}
