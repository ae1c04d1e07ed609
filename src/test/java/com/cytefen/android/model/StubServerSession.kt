/*
 * Gives tests a Session of the older Model pointed at a StubServer. If the app is already started
 * and signed in, the app's session and its account store are taken as they are. Otherwise
 * newSession builds a Model over a CallContext that sends all traffic to the server and records
 * each request, with an account store faked through answering. The session is fixed at
 * construction; homeRepository is built lazily from it. close stops the server and clears the
 * global dispatcher, so it must be called once the test is done.
 */
package com.cytefen.android.model

import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.cytefen.android.AppController
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.model.GridViewMode
import com.cytefen.android.framework.providers.SharedPreferencesProvider
import com.cytefen.android.framework.providers.SheetEngines
import com.cytefen.android.framework.sheetengine.SheetEngineProviderImpl
import com.cytefen.android.metrics.MetricsReporter
import com.cytefen.android.model.remote.requests.CallContext
import com.cytefen.android.apiclientprovider.signIn
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.repositories.answering
import com.cytefen.android.repositories.localsettings.LocalSettingsRepository
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.repositories.CytefenRoomDatabase
import com.cytefen.android.repositories.addTypeConverters
import com.cytefen.android.repositories.home.HomeApiService
import com.cytefen.android.repositories.home.HomeRepository
import com.cytefen.android.repositories.home.HomeRepositoryImpl
import com.cytefen.android.repositories.solutions.SolutionsRepository
import com.cytefen.smsheet.Library
import com.cytefen.smsheet.async.Dispatcher
import com.cytefen.android.util.CytefenThreadFactory
import androidx.room.Room
import com.squareup.moshi.Moshi
import kotlinx.coroutines.runBlocking
import com.cytefen.stubserver.StubServer
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The older model's Session at the stand-in server. In the started app signed in through its
 * screens (AppStart.signIn), it is the app's own session. Without the app, it is built as
 * Model.startSession builds it, with an account store that answers the server's token.
 */
class StubServerSession(val server: StubServer, email: String = "casey.lane@example.test", password: String = "stub-Pass-2026") {
    val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Null when no app has started or it has no session; this choice decides which path every
     * field below takes.
     */
    private val appSession: Session? = AppController.getInstance()?.model?.session
    /**
     * Without an app session, the token comes from signing in with [email] and [password], and the
     * !! fail if the server refuses.
     */
    val token: String = appSession?.accessToken ?: runBlocking { server.signIn(email, password) }.body()!!.accessToken!!
    /**
     * The fake's account values are the token and email from above, a 30,000,000-byte upload limit
     * and no alternate emails.
     */
    val accountInfoRepository: AccountInfoRepository = appSession?.m_accountInfoRepository ?: answering<AccountInfoRepository>(
        "getAccessToken" to token,
        "getCurrentEmail" to email,
        "getEmail" to email,
        "getKMMSheetEngineEnabled" to true,
        // The stand-in's profile runs every sheet view on the Kotlin engine.
        "getKMMSheetEngineEnabledViews" to GridViewMode.entries.toSet(),
        "getMaxUploadSizeInBytes" to 30_000_000L,
        "getAltEmails" to emptyArray<String>()
    )
    /**
     * The grid settings load as null, and sheet passes this repository to locate.
     */
    val localSettings = answering<LocalSettingsRepository>("loadGridSettings" to null)
    /** The requests that the model's calls sent to the server, in order. */
    val requests = CopyOnWriteArrayList<Request>()
    val session: Session

    init {
        // This runs after requests and the other fields above are initialized, which newSession
        // needs, since its interceptor adds to requests.
        session = appSession ?: newSession()
    }

    private fun newSession(): Session {
        // The library is started before the Model is built, as the setup of a new session
        // requires.
        Library.start(context)
        // The app's start (AppController.init) sets the model's thread dispatcher.
        if (Dispatcher.s_global.get() == null) {
            Dispatcher.setGlobal(CytefenThreadFactory("dispatcher"))
        }
        MetricsReporter.createInstance(false)
        val base = Uri.parse(server.baseUrl())
        // The server, app, web, workapps and collaboration URIs all point at the server's address;
        // only the server URI uses its baseUrl.
        val web = Uri.parse("http://127.0.0.1:${server.port()}")
        // The interceptor records each request before passing it on, and the same client is used
        // both for ordinary calls and for posting files.
        val http = OkHttpClient.Builder().addInterceptor { chain -> requests += chain.request(); chain.proceed(chain.request()) }.build()
        val callContext = object : CallContext {
            override fun getAppUri(): Uri = web
            override fun getCollaborationUri(): Uri = web
            override fun getContext(): Context = this@StubServerSession.context
            override fun getHttpClient(): OkHttpClient = http
            override fun getHttpClientPostFile(): OkHttpClient = http
            override fun getServerUri(): Uri = base
            override fun getUserAgent(): String = "robolectric"
            override fun getWebUri(): Uri = web
            override fun getWorkAppsUri(): Uri = web
            override fun getMockServerRedirectUri(): Uri? = null
        }
        val preferences = object : SharedPreferencesProvider {
            override var sheetEngineToggle = SheetEngines.KMM
            override var monitoredThreadId = 0L
            override var isContinuousSaveToggleChecked = false
        }
        // The Model reads assets and the files directory from the test application's context.
        val model = Model(context, callContext, null, context.assets, context.filesDir)
        // The new session is also stored in the model's m_session, so the model and this object
        // share the same session.
        return Session(model, accountInfoRepository, SheetEngineProviderImpl(preferences), preferences).also { model.m_session.set(it) }
    }

    /** Home as HomeRepositoryImpl keeps it (in an in-memory database), refreshed from the server. */
    val homeRepository: HomeRepository by lazy {
        val moshi = Moshi.Builder().build()
        val environment = answering<EnvironmentSettingsProvider>(
            "isGovEnvironment" to false,
            "getPersonalSheetsFolderDatabaseId" to "-1",
            "getWebUrl" to "http://127.0.0.1:${server.port()}"
        )
        HomeRepositoryImpl(
            session.apiClientProvider.authenticatedRetrofit.create(HomeApiService::class.java),
            answering<SolutionsRepository>(),
            context,
            Room.inMemoryDatabaseBuilder(context, CytefenRoomDatabase::class.java).addTypeConverters(moshi).build(),
            answering<MetricsProvider>(),
            environment,
            answering<AccountInfoRepository>("isSolutionsApiEnabled" to false),
            getCurrentTime = { System.currentTimeMillis() }
        ).also { runBlocking { it.refresh() } }
    }

    /** Ends the server and clears the model's thread dispatcher, which the next app start sets anew. */
    fun close() {
        server.stop()
        // Clearing the dispatcher lets the next newSession or app start set its own.
        Dispatcher.s_global.set(null)
    }

    /** The sheet [id], loaded from the server. */
    fun sheet(id: Long): SheetGrid {
        // The item is located under CONTENT by the sheet id and cast to SheetGrid, so a non-grid
        // item would throw here.
        val grid = session.locate(localSettings, listOf(CytefenItemId.CONTENT, CytefenItemId(id, "sheet"))) as SheetGrid
        // load(true) is waited on with get, so the grid is loaded when it is returned.
        grid.load(true).get()
        return grid
    }
}
