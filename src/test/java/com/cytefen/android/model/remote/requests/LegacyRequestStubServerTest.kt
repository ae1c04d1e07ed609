/*
 * Runs the app's legacy request classes against a StubServer that is started before each test and
 * stopped after it. Each call gets a hand-built SessionCallContext and a small anonymous
 * ResponseProcessor that records what the call parses. start() has to run first: it starts the
 * Library and the MetricsReporter, signs in for an access token, and points every URI of the
 * context at the server's base URL. Results are checked through each call's return value and
 * processor, or by reading the data back through ApiClientProvider's Retrofit services.
 */
package com.cytefen.android.model.remote.requests

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.cytefen.android.apiclientprovider.ApiClientProvider
import com.cytefen.android.apiclientprovider.apiClient
import com.cytefen.android.apiclientprovider.newMoshi
import com.cytefen.android.apiclientprovider.signIn
import com.cytefen.android.framework.network.CallException
import com.cytefen.android.framework.sheetengine.changelist.KMMSheetRowChangeWrapper
import com.cytefen.android.framework.sheetengine.engine.KMMSheetEngineWrapper
import com.cytefen.android.metrics.MetricsReporter
import com.cytefen.android.repositories.home.HomeApiService
import com.cytefen.mobileshared.sheetengine.SheetBuilder
import com.cytefen.mobileshared.sheetengine.data.CellValue
import com.cytefen.mobileshared.sheetengine.data.Contact
import com.cytefen.mobileshared.sheetengine.data.Sheet
import com.cytefen.mobileshared.sheetengine.data.SheetType
import com.cytefen.mobileshared.sheetengine.editor.InputParserResult
import com.cytefen.mobileshared.sheetengine.editor.RowChange
import com.cytefen.mobileshared.sheetengine.editor.SheetEditor
import com.cytefen.smsheet.Library
import com.cytefen.smsheet.StructuredObject
import com.cytefen.stubserver.StubServer
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Legacy request classes against the stand-in server. UpdateRowCall sends a cell edited in the
 * Kotlin sheet engine, with the body that the engine's row change gives, and the row read back
 * through the Retrofit ApiService shows it.
 * RenameHomeItemCall (a SimplePutCall through RequesterFactory and ApiRequester): its URL and JSON body change the sheet's name, its
 * response is parsed into the processor, and a server error comes back as the app's error code.
 * ContactSearchCall gets no more contacts than the maximum it asks for.
 * DeleteNotificationCall's suspending request takes a notification the server does not have as not found.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LegacyRequestStubServerTest {

    /**
     * A new server for each test, so an edit made in one test never reaches another.
     */
    private lateinit var server: StubServer
    /**
     * Client signed in with the same token as the calls, used only to read back what a call
     * changed.
     */
    private lateinit var api: ApiClientProvider
    private lateinit var context: SessionCallContext

    /**
     * runBlocking because signIn is suspending. The server starts with 0 as its port, and the real
     * address is read back through baseUrl().
     */
    @Before
    fun start() = runBlocking {
        Library.start(ApplicationProvider.getApplicationContext())
        MetricsReporter.createInstance(false)
        server = StubServer().start(0)
        // If sign-in returns no body, the !! makes setup throw, so every test of the class fails
        // before it runs.
        val auth = server.signIn().body()!!
        api = server.apiClient(auth.accessToken)
        val base = Uri.parse(server.baseUrl())
        val http = OkHttpClient()
        // Every URI getter returns the same base, so whichever host a call builds its URL on, the
        // request reaches this server. No mock redirect is given.
        context = object : SessionCallContext {
            override fun getToken(): String? = auth.accessToken
            override fun getServerUri(): Uri = base
            override fun getAppUri(): Uri = base
            override fun getWebUri(): Uri = base
            override fun getWorkAppsUri(): Uri = base
            override fun getCollaborationUri(): Uri = base
            override fun getMockServerRedirectUri(): Uri? = null
            // One OkHttpClient serves both plain and file-posting requests.
            override fun getHttpClient(): OkHttpClient = http
            override fun getHttpClientPostFile(): OkHttpClient = http
            override fun getUserAgent(): String = "robolectric"
            override fun getContext(): Context = ApplicationProvider.getApplicationContext()
        }
    }

    @After
    fun stop() {
        server.stop()
    }

    /**
     * The processor keeps the last name passed to setName and returns it from getResult. The tests
     * expect call() to return that result, so a response that never sets a name gives null.
     */
    private fun rename(id: Long, name: String): String? {
        val processor = object : RenameHomeItemCall.ResponseProcessor<String> {
            var stored: String? = null
            override fun setName(name: String) {
                stored = name
            }
            override fun getResult() = stored
        }
        // "sheet" is the item type, which goes into the request along with the id.
        return RenameHomeItemCall(context, "sheet", id, name, processor).call()
    }

    @Test
    fun renamingASheetStoresTheNameOnTheServer() = runBlocking {
        // Checks the name that the call parsed, then checks the server's own copy below.
        assertEquals("Project plan 2026", rename(1001L, "Project plan 2026"))

        // The expected list holds exactly one name, so the signed-in home must hold this one sheet
        // and show it under its new name.
        val home = api.authenticatedRetrofit.create(HomeApiService::class.java).getHome().body()!!
        assertEquals(listOf("Project plan 2026"), home.sheets!!.map { it!!.name })
    }

    @Test
    fun aSheetTheServerDoesNotHaveIsItsNotFoundErrorCode() {
        // The try yields null when no CallException is thrown, and error!! then fails the test
        // with a NullPointerException.
        val error = try {
            rename(999999L, "Nothing")
            null
        } catch (e: CallException) {
            e
        }
        // The HTTP status, the server's error body and the error code 1006 read from that body
        // must all come through on the exception.
        assertEquals(404, error!!.httpError)
        assertTrue(error.hasCytefenError())
        assertEquals(1006, error.errorCode)
    }

    @Test
    fun deletingANotificationTheServerDoesNotHaveThroughRequestIsNotFoundNotAnError() = runBlocking {
        // The lambda is the not-found callback. request() is suspending, so the test runs inside
        // runBlocking, and the flag is read once request() returns.
        var notFound = false
        DeleteNotificationCall(context, 999999L) { notFound = true }.request()
        assertTrue(notFound)
    }

    @Test
    fun aCellEditedInTheEngineIsSavedByUpdateRowCallAndReadBack() = runBlocking {
        // The sheet as the server sends it, read into the engine as the sheet response handler does.
        val body = OkHttpClient().newCall(Request.Builder().url(server.baseUrl() + "/sheets/1001")
            .header("Authorization", "Bearer " + context.token).build()).execute().body!!.string()
        @Suppress("UNCHECKED_CAST")
        val response = newMoshi().adapter(Map::class.java).fromJson(body) as Map<String, Any?>
        // The sheet is built with one contact, then filled in the order start, setSheetMap,
        // commit.
        val sheet = Sheet(1001L, SheetType.SHEET, listOf(Contact("casey.lane@example.test", "Casey Lane")))
        SheetBuilder(sheet).apply { start(); setSheetMap(response); commit() }
        // findRowById gives the row's index, which both the editor and the row data provider take.
        val rowIndex = sheet.findRowById(12004L)
        val editor = SheetEditor(sheet).apply { start() }
        // Sets plain text in column 11001 of that row. commit() must come before collectChanges,
        // and each change is cast to RowChange, so a change of any other type throws.
        editor.setInput(InputParserResult(CellValue.StringValue("Order chairs"), null, null, false), sheet.findColumnById(11001L), rowIndex)
        editor.commit()
        val changes = mutableListOf<RowChange>()
        editor.collectChanges().enumerateChanges { changes.add(it as RowChange) }

        // Only the row id and version are recorded. The row setters for both formats are no-ops,
        // and isModifiedByOthers is false.
        val processor = object : RowEditCall.ResponseProcessor {
            var savedRowId = 0L
            var savedVersion = 0L
            override fun setMainRow(row: StructuredObject, token: Long) {}
            override fun setAdditionalRow(row: StructuredObject, token: Long) {}
            override fun setMainRow(row: Map<String, Any>) {}
            override fun setAdditionalRow(row: Map<String, Any>) {}
            override fun setRowId(rowId: Long) { savedRowId = rowId }
            override fun setVersion(version: Long) { savedVersion = version }
            override fun isModifiedByOthers() = false
        }
        // single() requires the edit to have produced exactly one change.
        val rowData = KMMSheetRowChangeWrapper(changes.single()).createRowDataProvider(KMMSheetEngineWrapper(sheet), rowIndex)
        // call() is expected to return false. The saved version must be higher than the one in the
        // sheet response; Moshi reads JSON numbers as Double, hence the toLong().
        assertEquals(false, UpdateRowCall(context, 1001L, 12004L, rowData, null, processor, true).call())
        assertEquals(12004L, processor.savedRowId)
        assertTrue(processor.savedVersion > (response["version"] as Double).toLong())

        // columnId is compared with 11001.0 because the JSON numbers come back as Double.
        @Suppress("UNCHECKED_CAST")
        val cells = api.apiService.getRow(1001L, 12004L).body()!!["cells"] as List<Map<String, Any?>>
        assertEquals("Order chairs", cells.first { it["columnId"] == 11001.0 }["objectValue"])
    }

    @Test
    fun aContactSearchGetsNoMoreContactsThanItsMaximum() {
        // Counts each addResult. reserveCapacity is ignored, so only the results actually
        // delivered are counted.
        val processor = object : ContactSearchCall.ResponseProcessor<Int> {
            var added = 0
            override fun reserveCapacity(totalAdds: Int) {}
            override fun addResult(structuredObject: StructuredObject, result: Long) {
                added++
            }
            override fun getResult() = added
        }
        // Both of the server's contacts match the query.
        assertEquals(1, ContactSearchCall(context, "example.test", false, 1, processor).call())
    }
}
