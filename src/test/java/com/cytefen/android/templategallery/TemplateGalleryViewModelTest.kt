/*
 * Checks that TemplateGalleryViewModel lists a template category and creates a sheet from a
 * template, using real repositories against a StubServer on a free port. setUp signs in first,
 * because every Retrofit call carries the bearer token that sign-in returns. HomeRepositoryImpl
 * and TemplatesRepositoryImpl share one in-memory Room database, so the first test can read the
 * created workspace and sheet back through the home repository. Everything is rebuilt for each
 * test, and tearDown closes the database and stops the server.
 */
package com.cytefen.android.templategallery

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.cytefen.android.apiclientprovider.signIn
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.framework.providers.UserSettingsProvider
import com.cytefen.android.repositories.CytefenRoomDatabase
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.repositories.addTypeConverters
import com.cytefen.android.repositories.answering
import com.cytefen.android.repositories.home.HomeApiService
import com.cytefen.android.repositories.home.HomeRepository
import com.cytefen.android.repositories.home.HomeRepositoryImpl
import com.cytefen.android.repositories.solutions.SolutionsRepository
import com.cytefen.android.repositories.templates.TemplatesApiService
import com.cytefen.android.repositories.templates.TemplatesRepositoryImpl
import com.cytefen.smsheet.Library
import com.cytefen.stubserver.StubServer
import com.squareup.moshi.Moshi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * The gallery lists the stand-in server's public templates by category and creates a
 * sheet from one in a new workspace, through the app's repositories.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TemplateGalleryViewModelTest {
    private lateinit var server: StubServer
    private lateinit var database: CytefenRoomDatabase
    private lateinit var homeRepository: HomeRepository
    private lateinit var viewModel: TemplateGalleryViewModel

    @Before
    fun setUp() {
        server = StubServer().start(0)
        // Sign-in has to finish before the client is built, because the interceptor captures this
        // token and adds it to every request.
        val token = runBlocking { server.signIn() }.body()!!.accessToken!!
        val client = OkHttpClient.Builder()
            .addInterceptor { it.proceed(it.request().newBuilder().header("Authorization", "Bearer $token").build()) }
            .build()
        val moshi = Moshi.Builder().build()
        // Retrofit rejects a base URL that does not end in a slash, so one is appended to the
        // server's base URL.
        val retrofit = Retrofit.Builder().baseUrl(server.baseUrl() + "/").client(client)
            .addConverterFactory(MoshiConverterFactory.create(moshi)).build()
        val context = ApplicationProvider.getApplicationContext<Context>()
        Library.start(context)
        // The database is built on the test thread, and runBlocking queries it there too;
        // allowMainThreadQueries stops Room from throwing on those main-thread queries.
        database = Room.inMemoryDatabaseBuilder(context, CytefenRoomDatabase::class.java)
            .addTypeConverters(moshi).allowMainThreadQueries().build()
        // getCurrentTime always returns 1_000_000, so any time the repository records is fixed
        // from run to run.
        homeRepository = HomeRepositoryImpl(
            retrofit.create(HomeApiService::class.java),
            answering<SolutionsRepository>(),
            context,
            database,
            answering<MetricsProvider>(),
            answering<EnvironmentSettingsProvider>(
                "isGovEnvironment" to false,
                "getPersonalSheetsFolderDatabaseId" to "-1",
                "getWebUrl" to "https://app.test"
            ),
            answering<AccountInfoRepository>("isSolutionsApiEnabled" to false),
            getCurrentTime = { 1_000_000L }
        )
        viewModel = TemplateGalleryViewModel(
            SavedStateHandle(),
            context,
            homeRepository,
            answering<UserSettingsProvider>(),
            TemplatesRepositoryImpl(retrofit.create(TemplatesApiService::class.java), database, answering<MetricsProvider>()),
            Dispatchers.Main
        )
    }

    @After
    fun tearDown() {
        database.close()
        server.stop()
    }

    @Test
    fun listsTemplatesByCategoryAndCreatesASheetInANewWorkspace() = runBlocking {
        // The test reads categoriesLiveData straight after this call, so it relies on
        // refreshIfStale having set the categories before it returns.
        viewModel.refreshIfStale()

        val categories = viewModel.categoriesLiveData.value!!
        // The last category is selected, and the test expects exactly one template in it; single()
        // fails if there are none or several.
        assertEquals("Project management", categories.last().displayName)
        viewModel.setCategorySelection(categories.last())
        val template = viewModel.templatesLiveData.value!!.single()
        assertEquals("Simple project", template.name)

        // The name " Launch plan " has spaces at both ends; the final assertion expects "Launch
        // plan", so the name must arrive trimmed.
        viewModel.createSheetFromTemplate(template, " Launch plan ", includeData = true, newWorkspaceName = "Launch")
        // The creation result is set through the main looper. Idling it here runs those queued
        // tasks, so newItemLiveData has a value on the next line.
        shadowOf(Looper.getMainLooper()).idle()

        val created = viewModel.newItemLiveData.value!!
        assertEquals(CytefenItemType.SHEET, created.itemId.itemType)
        // The repository is marked stale first so that refresh() fetches again and picks up the
        // new workspace.
        homeRepository.markAsStale()
        homeRepository.refresh()
        // single() requires exactly one workspace named "Launch".
        val workspace = homeRepository.getWorkspacesFlow(HomeRepository.Sort.DISPLAY_NAME_ASC).first()
            .map { it as HomeRepository.HomeItem.Content }.single { it.name == "Launch" }
        val sheets = homeRepository.getChildItemsFlow(
            CytefenItemId(workspace.id, CytefenItemType.WORKSPACE),
            HomeRepository.Sort.DISPLAY_NAME_ASC,
            listOf(CytefenItemType.SHEET)
        ).first().map { (it as HomeRepository.HomeItem.Content).name }
        assertEquals(listOf("Launch plan"), sheets)
    }

    @Test
    fun creatingWithoutADestinationOrWorkspaceNameIsRefused() = runBlocking {
        viewModel.refreshIfStale()
        viewModel.setCategorySelection(viewModel.categoriesLiveData.value!!.first())
        val template = viewModel.templatesLiveData.value!!.first()
        // No newWorkspaceName is given here, and no destination either. runCatching catches the
        // refusal so its type can be checked.
        val refused = runCatching { viewModel.createSheetFromTemplate(template, "Nowhere", includeData = false) }
        assertTrue(refused.exceptionOrNull() is IllegalArgumentException)
    }
}
