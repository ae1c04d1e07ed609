/*
 * Runs AccountInfoRepositoryImpl against a local StubServer through Retrofit. Encryption is
 * replaced by a reversible encoding, and the CytefenAccountManager interface is mapped onto
 * Robolectric's system AccountManager. Each test builds fresh repositories through repository(),
 * so whatever a later repository reads must have come from the account store and not from an
 * earlier instance. signIn runs authenticate with a username, a password and a recaptcha entry.
 * The tests then check the store after a successful sign-in, a rejected password, an unreadable
 * stored profile and a region change.
 */
package com.cytefen.android.repositories.accountinfo

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.cytefen.android.accounts.CytefenAccountManager
import com.cytefen.android.apiclientprovider.dto.AuthData
import com.cytefen.android.apiclientprovider.dto.AuthParam
import com.cytefen.android.apiclientprovider.dto.AuthParams
import com.cytefen.android.apiclientprovider.newMoshi
import com.cytefen.android.crypto.Encryptor
import com.cytefen.android.framework.model.GridViewMode
import com.cytefen.android.framework.model.ServerRegion
import com.cytefen.android.framework.network.CallException
import com.cytefen.android.framework.providers.AuthProvider
import com.cytefen.android.metrics.MetricsReporter
import com.cytefen.android.model.AccountInfo
import com.cytefen.android.repositories.CytefenRoomDatabase
import com.cytefen.android.repositories.addTypeConverters
import com.cytefen.android.repositories.answering
import com.cytefen.smsheet.Library
import com.cytefen.stubserver.StubServer
import java.util.Base64
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Signing in as the app does: the account repository authenticates against the stand-in server,
 * fetches the profile and settings, and keeps them, encrypted, in the system account store.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccountInfoRepositoryImplTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val systemAccounts = AccountManager.get(context)
    private lateinit var server: StubServer
    private lateinit var database: CytefenRoomDatabase
    /**
     * A var because the region test changes it. repository() reads its value at the moment it is
     * called, so only repositories built after the change report the new region.
     */
    private var region = ServerRegion.COMMERCIAL_US

    /** The device's key store is not there under Robolectric: the values are only encoded. */
    private val encryptor = object : Encryptor {
        // Reverses the text and then Base64-encodes it, so the stored value does not hold the
        // token as plain text. decrypt undoes the two steps in the opposite order, so any value
        // round-trips.
        override fun encrypt(plaintext: String) = Base64.getEncoder().encodeToString(plaintext.reversed().toByteArray())
        override fun decrypt(ciphertext: String) = String(Base64.getDecoder().decode(ciphertext)).reversed()
    }

    /** The account store over Android's AccountManager, as the app's adapter uses it. */
    private val accountManager = object : CytefenAccountManager {
        override fun getAccounts(): Array<Account> = systemAccounts.accounts
        override fun getAccountsByType(accountType: String): Array<Account> = systemAccounts.getAccountsByType(accountType)
        override fun getPassword(account: Account): String? = systemAccounts.getPassword(account)
        override fun setPassword(account: Account, password: String?) = systemAccounts.setPassword(account, password)
        override fun addAccountExplicitly(account: Account, password: String?, extras: Bundle?) = systemAccounts.addAccountExplicitly(account, password, extras)
        override fun setUserData(account: Account, key: String, value: String?) = systemAccounts.setUserData(account, key, value)
        override fun getUserData(account: Account, key: String): String? = systemAccounts.getUserData(account, key)
        // Removes the account immediately and then runs the callback on the same thread, so code
        // waiting on the callback continues within this call.
        override fun removeAccount(account: Account, activity: Activity?, successRunnable: Runnable) {
            systemAccounts.removeAccountExplicitly(account)
            successRunnable.run()
        }
        // Both intent-based calls do nothing and never invoke their callbacks.
        override fun getAddAccountIntent(cytefenAccountType: String, bundle: Bundle?, options: Bundle?, flag: Boolean, getIntentCallback: CytefenAccountManager.GetIntentCallback) = Unit
        override fun getConfirmCredentialsIntent(account: Account, getIntentCallback: CytefenAccountManager.GetIntentCallback) = Unit
        // Unlike the overload above, this one removes the account without calling back.
        override fun removeAccount(account: Account, getIntentOrImmediateCallback: CytefenAccountManager.GetIntentOrImmediateCallback) {
            systemAccounts.removeAccountExplicitly(account)
        }
    }

    @Before
    fun setUp() {
        // The app starts both before any account is read.
        Library.start(context)
        MetricsReporter.createInstance(false)
        server = StubServer().start(0)
        database = Room.inMemoryDatabaseBuilder(context, CytefenRoomDatabase::class.java).addTypeConverters(newMoshi()).build()
    }

    @After
    fun tearDown() {
        database.close()
        server.stop()
    }

    /**
     * Builds a client for the server. With a token, the interceptor adds a Bearer Authorization
     * header to every request; with null, requests go out unchanged. The trailing slash is added
     * because Retrofit requires a base URL ending in '/'.
     */
    private fun retrofit(token: String?) = Retrofit.Builder().baseUrl(server.baseUrl() + "/")
        .client(OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(if (token == null) chain.request() else chain.request().newBuilder().header("Authorization", "Bearer $token").build())
        }.build())
        .addConverterFactory(MoshiConverterFactory.create(newMoshi()))
        .build()

    /**
     * Collaborators the tests do not exercise are answering() proxies, which return false for
     * Boolean methods and null or Unit otherwise. Only one of them answers getServerRegion, with
     * the current region. The clock is fixed at 1,000,000, so any timestamps taken from it are the
     * same on every run.
     */
    private fun repository() = AccountInfoRepositoryImpl(
        accountManager,
        context,
        object : AuthProvider {
            override val currentUserEmail: String? = null
            override val unauthenticatedRetrofit get() = retrofit(null)
            // A null token gives a null Retrofit, so token-dependent calls get a client only when
            // the repository passes a token it holds.
            override fun getRetrofitForCurrentToken(retryOnFailure: Boolean, currentToken: String?) = currentToken?.let { retrofit(it) }
            override fun getWorkAppsRetrofit(workAppToken: String): Retrofit? = null
            override fun initiateLogout(activity: Activity, eraseAccount: Boolean, tokenInvalid: Boolean, isSsoMfa: Boolean) = Unit
            override val encryptor = this@AccountInfoRepositoryImplTest.encryptor
        },
        answering("getServerRegion" to region),
        answering(),
        answering(),
        database,
        answering(),
        getCurrentTime = { 1_000_000L },
    )

    /**
     * Packs username, password and a recaptcha-token entry into AuthParams and authenticates with
     * a new repository. It returns the AuthData or propagates the CallException, as the
     * wrong-password test expects.
     */
    private fun signIn(password: String): AuthData? = runBlocking {
        val params = AuthParams().apply {
            put(AuthParam.USERNAME, EMAIL)
            put(AuthParam.PASSWORD, password)
            put("recaptcha-token", "none")
        }
        repository().authenticate("en_US", params, true, EMAIL)
    }

    @Test
    fun signingInKeepsTokensProfileAndSettingsInTheAccountStore() = runBlocking {
        // The !! fails the test if authenticate returns null.
        val auth = signIn(PASSWORD)!!
        // The profile refresh runs on another new repository, so the account store is its only
        // link to the sign-in above.
        repository().refreshProfileData(EMAIL)

        // A new repository reads everything back from the system account store.
        val stored = repository()
        // Exactly one account of type cytefen.com must exist, named by the signed-in email.
        assertEquals(listOf(EMAIL), systemAccounts.getAccountsByType("cytefen.com").map { it.name })
        assertEquals(auth.accessToken, stored.getAccessToken(EMAIL))
        assertEquals("Casey", stored.getFirstName(EMAIL))
        assertEquals(4001L, stored.getUserId(EMAIL))
        // The user's configs and the server's mobile settings turn the features on.
        assertTrue(stored.getWorkAppsEnabled(EMAIL))
        assertTrue(stored.isDecoupledSearchApiEnabled(EMAIL))
        // Every grid view mode except ListActionView is expected to be enabled after the profile
        // refresh.
        assertEquals(GridViewMode.entries.toSet() - GridViewMode.ListActionView, stored.getKMMSheetEngineEnabledViews(EMAIL))
        // The token is not kept in plain text.
        assertFalse(systemAccounts.getPassword(Account(EMAIL, "cytefen.com")).contains(auth.accessToken!!))
    }

    @Test
    fun aStoredProfileThisVersionCannotReadKeepsTheAccount() {
        val auth = signIn(PASSWORD)!!
        // An earlier app version stored the profile in a shape that this one no longer reads.
        systemAccounts.setUserData(Account(EMAIL, "cytefen.com"), "profileData", AccountInfo.encrypt(encryptor, """{"id":"casey"}"""))

        // Reading the token must still work when the stored profile cannot be read, so the account
        // is not dropped.
        assertEquals(auth.accessToken, repository().getAccessToken(EMAIL))
    }

    @Test
    fun aWrongPasswordStoresNothing() {
        try {
            // signIn is expected to throw, so reaching fail() means it returned instead.
            signIn("wrong")
            fail()
        } catch (e: CallException) {
            assertEquals(2000, e.m_cytefenError)
        }
        // No account is added when authentication fails.
        assertEquals(0, systemAccounts.getAccountsByType("cytefen.com").size)
    }

    @Test
    fun anAccountOfAnotherRegionIsRemovedOnTheNextSignIn() = runBlocking {
        // Stores an account for another email directly, without signing in, while the region is
        // still COMMERCIAL_US.
        repository().updateAuthData("old@example.test", AuthData("old-token", 3600, emailAddress = "old@example.test"))
        // Only repositories built after this point report EUROPE, including the one signIn
        // creates.
        region = ServerRegion.EUROPE

        signIn(PASSWORD)

        assertEquals(listOf(EMAIL), systemAccounts.getAccountsByType("cytefen.com").map { it.name })
        // The account from the earlier region no longer has any info in the store.
        assertEquals(null, repository().getAccountInfo("old@example.test"))
    }

    /**
     * The same email names the account that both signIn and the store checks use.
     */
    private companion object {
        const val EMAIL = "casey.lane@example.test"
        const val PASSWORD = "stub-Pass-2026"
    }
}
