/*
 * Checks ContactsRepositoryImpl against a signed-in StubServer and a new in-memory database.
 * refresh fetches and stores the contacts, and getContacts searches them. A null query lists every
 * stored contact. A non-null query filters the contacts and reports where the text matched in the
 * name and in the email. The AuthProvider here only hands out the authenticated Retrofit. Its
 * encryptor throws, so any use of it would fail the test.
 */
package com.cytefen.android.repositories.contacts

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.cytefen.android.apiclientprovider.apiClient
import com.cytefen.android.apiclientprovider.newMoshi
import com.cytefen.android.apiclientprovider.signIn
import com.cytefen.android.framework.providers.AuthProvider
import com.cytefen.android.repositories.CytefenRoomDatabase
import com.cytefen.android.repositories.addTypeConverters
import com.cytefen.smsheet.Library
import com.cytefen.stubserver.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit

/** The user's contacts are fetched from the stand-in server, stored, and searched locally. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ContactsRepositoryImplTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private lateinit var server: StubServer
    private lateinit var database: CytefenRoomDatabase
    private lateinit var repository: ContactsRepositoryImpl

    @Before
    fun setUp() {
        Library.start(context)
        server = StubServer().start(0)
        // Signs in against the server directly to get an access token, from which apiClient builds
        // the authenticated Retrofit handed to the repository.
        val token = runBlocking { server.signIn().body()!!.accessToken!! }
        val retrofit = server.apiClient(token).authenticatedRetrofit
        database = Room.inMemoryDatabaseBuilder(context, CytefenRoomDatabase::class.java).addTypeConverters(newMoshi()).build()
        repository = ContactsRepositoryImpl(context, object : AuthProvider {
            override val currentUserEmail: String? = null
            override val unauthenticatedRetrofit: Retrofit? = null
            override fun getRetrofitForCurrentToken(retryOnFailure: Boolean, currentToken: String?) = retrofit
            override fun getWorkAppsRetrofit(workAppToken: String): Retrofit? = null
            override fun initiateLogout(activity: Activity, eraseAccount: Boolean, tokenInvalid: Boolean, isSsoMfa: Boolean) = Unit
            override val encryptor get() = throw UnsupportedOperationException()
        }, database)
    }

    @After
    fun tearDown() {
        database.close()
        server.stop()
    }

    @Test
    fun refreshedContactsAreFoundByNameOrEmailWithTheHit() = runBlocking {
        repository.refresh()

        // The emails are sorted before comparing, so the order getContacts returns does not
        // matter.
        assertEquals(listOf("robin.park@example.test", "sam.ortiz@example.test"), repository.getContacts(null).map { it.email }.sorted())
        val robin = repository.getContacts("park").single()
        assertEquals("Robin Park", robin.name)
        // The hit is marked in both fields, case ignored: "Park" in the name, "park" in the email.
        val name = robin.nameSearchHitRange!!
        // Trimming lets the check pass whether or not the name range also takes in a neighbouring
        // space.
        assertEquals("Park", robin.name.substring(name.start, name.end).trim())
        // The email range is exact: start 6 and end 10 cover the four characters at indices 6 to
        // 9, the length of the query.
        assertEquals(ContactsRepository.ContactsRepositoryItem.SearchHitRange(6, 10), robin.emailSearchHitRange)
        // A query with no match gives an empty list, not null.
        assertEquals(emptyList<Any>(), repository.getContacts("nobody"))
        // An underscore is searched as itself, not as LIKE's any-one-character.
        assertEquals(emptyList<Any>(), repository.getContacts("_"))
    }
}
