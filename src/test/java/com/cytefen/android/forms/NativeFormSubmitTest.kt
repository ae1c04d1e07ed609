package com.cytefen.android.forms

import android.app.Application
import com.cytefen.android.apiclientprovider.ApiClientDelegate
import com.cytefen.android.apiclientprovider.ApiClientProvider
import com.cytefen.android.apiclientprovider.dto.AuthParam
import com.cytefen.android.apiclientprovider.dto.AuthParams
import com.cytefen.android.apiclientprovider.dto.FormData
import com.cytefen.android.apiclientprovider.dto.FormSubmitField
import com.cytefen.android.apiclientprovider.dto.FormSubmitResponse
import com.cytefen.android.apiclientprovider.newMoshi
import com.cytefen.android.apiclientprovider.service.ApiService
import com.cytefen.android.apiclientprovider.service.AuthenticationApiService
import com.cytefen.android.forms.definition.FormDataFieldDefinition
import com.cytefen.android.forms.definition.FormDefinition
import com.cytefen.android.forms.definition.FormDefinitionResources
import com.cytefen.android.forms.definition.toFormDefinition
import com.cytefen.android.forms.values.parseOptionIndex
import com.cytefen.android.forms.values.parseText
import com.cytefen.android.repositories.forms.FormsApiService
import com.cytefen.stubserver.StubServer
import com.squareup.moshi.Types
import java.net.URI
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The seeded form fetched from the stand-in server, filled in and submitted through the app's API
 * client: the row reaches the form's sheet, and an empty required field is refused.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NativeFormSubmitTest {
    private val publishKey = "f0rm1nspect10n"
    private lateinit var server: StubServer
    private lateinit var client: ApiClientProvider
    private var token: String? = null

    @Before
    fun signIn() {
        server = StubServer().start(0)
        val url = URI(server.baseUrl())
        client = ApiClientProvider(object : ApiClientDelegate {
            override val httpClient = OkHttpClient()
            override val serverUri: URI = url
            override val workAppsUri: URI = url
            override val webUri: URI = url
            override val token: String? get() = this@NativeFormSubmitTest.token
            override val userAgentString = "test"
            override fun shouldRefreshTokensPreemptively() = false
            override fun refreshTokens() = false
        })
        val params = AuthParams().apply {
            put(AuthParam.USERNAME, "casey.lane@example.test")
            put(AuthParam.PASSWORD, "stub-Pass-2026")
        }
        token = runBlocking {
            client.unauthenticatedRetrofit.create(AuthenticationApiService::class.java).authenticate("en_US", params)
        }.body()!!.accessToken
    }

    @After
    fun stop() = server.stop()

    private fun loadDefinition(): FormDefinition {
        val json = runBlocking { client.authenticatedRetrofit.create(FormsApiService::class.java).getFormJson(publishKey, "") }.body()!!
        val formData = newMoshi().adapter(FormData::class.java).fromJson(json)!!
        return formData.toFormDefinition(FormDefinitionResources(1, 2, 3, 4, 5, 6, 7, null), null)
    }

    /** The request FormSubmitWorker sends for a queued submission: the field map as the "data" part. */
    private fun submit(fields: Map<String, FormSubmitField>) = runBlocking {
        val json = newMoshi().adapter<Map<String, FormSubmitField>>(
            Types.newParameterizedType(MutableMap::class.java, String::class.java, FormSubmitField::class.java)
        ).toJson(fields)
        client.authenticatedRetrofit.create(FormsApiService::class.java)
            .submitForm(publishKey, json.toRequestBody("application/json".toMediaType()), emptyList())
    }

    private fun FormDefinition.field(label: String) =
        fieldDefinitions.filterIsInstance<FormDataFieldDefinition>().first { it.name == label }

    @Test
    fun filledFormReachesTheSheet() {
        val definition = loadDefinition()
        val values = definition.startingValues
        val task = definition.field("Task")
        val status = definition.field("Status")
        values[task.key] = task.parseText("Check the pumps", values[task.key])
        values[status.key] = status.parseOptionIndex(1)

        val response = submit(values.toFormSubmitFieldMap(definition))

        assertTrue(response.isSuccessful)
        val body: FormSubmitResponse = response.body()!!
        assertEquals(
            "Thanks, the inspection is recorded.",
            (body.confirmation as FormSubmitResponse.Confirmation.MessageConfirmation).message
        )
        val row = runBlocking { client.apiService.getRow(1002L, body.submissionId.toLong()) }.body()!!.toString()
        assertTrue(row, row.contains("Check the pumps") && row.contains("In progress"))
    }

    @Test
    fun emptyRequiredFieldIsFlaggedAndRefused() {
        val definition = loadDefinition()
        val values = definition.startingValues
        val task = definition.field("Task")
        assertTrue(task.checkValue(values[task.key]!!) != null)

        assertEquals(400, submit(values.toFormSubmitFieldMap(definition)).code())
    }
}
