/*
 * Builds the Retrofit clients used against the main server, the work apps host and the web API.
 * Each one runs on its own OkHttp client derived from the delegate's client. Each derived client
 * drops the delegate's interceptors except the API level one. It then stacks a user agent
 * interceptor, a bearer token interceptor and, for work app proxies, a context token interceptor.
 * A token refresh interceptor goes last so it sees the final response. Bearer tokens are read from
 * the delegate on each request, so a refresh takes effect without rebuilding any client.
 */
package com.cytefen.android.apiclientprovider

import com.cytefen.android.apiclientprovider.dto.WorkAppData
import com.cytefen.android.apiclientprovider.interceptors.AccessApiLevelInterceptor
import com.cytefen.android.apiclientprovider.service.ApiService
import com.cytefen.android.apiclientprovider.service.AuthenticationApiService
import com.cytefen.android.apiclientprovider.service.WorkAppApiService
import com.cytefen.android.apiclientprovider.service.WorkAppMetricService
import com.cytefen.android.logger.Logger

import java.net.URI

import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * All public clients below are built eagerly, in declaration order, when the provider is
 * constructed, and each gets its own OkHttpClient and dispatcher.
 */
class ApiClientProvider(private val _delegate: ApiClientDelegate) {

    /**
     * This is the main server client, with scalars, structured object and Moshi converters tried
     * in that order, and it retries on connection failure.
     */
    val authenticatedRetrofit = buildRetrofit(_delegate.serverUri, getAuthenticatedHttpClient(false))
    /**
     * Same setup as authenticatedRetrofit, but OkHttp does not silently repeat a request after a
     * connection failure, so the failure reaches the caller.
     */
    val authenticatedNoRetryOnFailureRetrofit =
        buildRetrofit(_delegate.serverUri, getAuthenticatedHttpClient(isWorkApp = false, retryOnFailure = false))
    val apiService: ApiService = authenticatedRetrofit.create(ApiService::class.java)

    /**
     * Work apps host client using Moshi only; its HTTP client also drops the API level
     * interceptor.
     */
    val workAppsRetrofit = Retrofit.Builder()
        .baseUrl(withTrailingSlash(_delegate.workAppsUri.toString()))
        .addConverterFactory(MoshiConverterFactory.create(newMoshi()))
        .client(getAuthenticatedHttpClient(isWorkApp = true)).build()
    /**
     * The base URL is the web URI followed by /2.0, so a web URI of x becomes x/2.0/ once the
     * slash is added.
     */
    val webRetrofit = Retrofit.Builder()
        .baseUrl(withTrailingSlash("${_delegate.webUri.toString()}${WEB_BASE_API_VERSION}"))
        .addConverterFactory(MoshiConverterFactory.create(newMoshi()))
        .client(getAuthenticatedHttpClient(isWorkApp = false)).build()
    val workAppApiService: WorkAppApiService = workAppsRetrofit.create(WorkAppApiService::class.java)
    /**
     * Built on a separate client with the same setup as workAppsRetrofit and sends no work app
     * context header.
     */
    val workAppMetricService: WorkAppMetricService = Retrofit.Builder()
        .baseUrl(withTrailingSlash(_delegate.workAppsUri.toString()))
        .addConverterFactory(MoshiConverterFactory.create(newMoshi()))
        .client(getAuthenticatedHttpClient(isWorkApp = true)).build().create(WorkAppMetricService::class.java)

    /**
     * Client for the authentication service: it adds only the user agent, with no bearer header
     * and no refresh retry.
     */
    val unauthenticatedRetrofit = Retrofit.Builder()
        .baseUrl(withTrailingSlash(_delegate.serverUri.toString()))
        .addConverterFactory(StructuredObjectConverterFactory())
        .addConverterFactory(MoshiConverterFactory.create(newMoshi()))
        .client(getUnauthenticatedHttpClient()).build()
    val authApiService: AuthenticationApiService = unauthenticatedRetrofit.create(AuthenticationApiService::class.java)

    /**
     * Shortcut that builds a fresh proxy Retrofit for the given context and creates ApiService on
     * it, so each call builds a new OkHttpClient.
     */
    fun createWorkAppProxyApiService(
        manifest: WorkAppData.Manifest,
        page: WorkAppData.Page,
        persona: WorkAppData.Persona
    ): ApiService =
        createWorkAppProxyRetrofit(manifest, page, persona).create(ApiService::class.java)

    fun createWorkAppProxyRetrofit(
        manifest: WorkAppData.Manifest,
        page: WorkAppData.Page,
        persona: WorkAppData.Persona
    ): Retrofit {
        // The context token is computed once here and fixed into this client's interceptor, so a
        // different context needs a new Retrofit.
        val token = createWorkAppsContextToken(manifest, page, persona)
        // Proxy base URL: a work apps URI of x gives x/api/rp/ whether or not x already ends with
        // a slash.
        return Retrofit.Builder()
            .baseUrl("${withTrailingSlash(_delegate.workAppsUri.toString())}api/rp/")
            .addConverterFactory(MoshiConverterFactory.create(newMoshi()))
            .client(getAuthenticatedWorkAppHttpClient(token)).build()
    }

    fun createWorkAppMetricService(
        manifest: WorkAppData.Manifest,
        page: WorkAppData.Page,
        persona: WorkAppData.Persona
    ): WorkAppMetricService {
        // Unlike workAppMetricService, this client sends the x-smar-as-ctxt header with a token
        // built from the given context.
        val token = createWorkAppsContextToken(manifest, page, persona)
        return Retrofit.Builder()
            .baseUrl(withTrailingSlash(_delegate.workAppsUri.toString()))
            .addConverterFactory(MoshiConverterFactory.create(newMoshi()))
            .client(getAuthenticatedWorkAppHttpClient(token)).build().create(WorkAppMetricService::class.java)
    }

    /**
     * Overload for callers that already hold a context token, with the same base URL and
     * interceptors as the three argument version.
     */
    fun createWorkAppProxyRetrofit(workAppToken: String): Retrofit =
        Retrofit.Builder()
            .baseUrl("${withTrailingSlash(_delegate.workAppsUri.toString())}api/rp/")
            .addConverterFactory(MoshiConverterFactory.create(newMoshi()))
            .client(getAuthenticatedWorkAppHttpClient(workAppToken)).build()

    private fun buildRetrofit(baseUri: URI, httpClient: OkHttpClient): Retrofit {
        return Retrofit.Builder()
            .baseUrl(withTrailingSlash(baseUri.toString()))
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(StructuredObjectConverterFactory())
            .addConverterFactory(MoshiConverterFactory.create(newMoshi()))
            .client(httpClient).build()
    }

    /**
     * Interceptors run in the order added: user agent, then bearer header, then the refresh check,
     * which therefore sees and can resend the authenticated request.
     */
    private fun getAuthenticatedHttpClient(isWorkApp: Boolean, retryOnFailure: Boolean = true): OkHttpClient {
        val builder = newHttpClientBuilder(isWorkApp)
        builder.addInterceptor(CommonApiInterceptor())
        builder.addInterceptor(AuthInterceptor())
        builder.addInterceptor(getTokenRefreshInterceptor(_delegate))
        builder.retryOnConnectionFailure(retryOnFailure)
        val dispatcher = Dispatcher()
        // OkHttp's default is 5 per host. Because each client has its own dispatcher, the limit of
        // 10 applies per client, not across clients.
        dispatcher.maxRequestsPerHost = 10
        builder.dispatcher(dispatcher)
        return builder.build()
    }

    /**
     * The context header is added after the bearer header, so both reach the work apps host. The
     * retry setting is inherited from the delegate client.
     */
    private fun getAuthenticatedWorkAppHttpClient(workAppToken: String): OkHttpClient {
        val builder = newHttpClientBuilder(isWorkApp = true).addInterceptor(CommonApiInterceptor())
            .addInterceptor(AuthInterceptor())
            .addInterceptor(WorkAppAuthInterceptor(workAppToken))
            .addInterceptor(getTokenRefreshInterceptor(_delegate))
        val dispatcher = Dispatcher()
        dispatcher.maxRequestsPerHost = 10
        return builder.dispatcher(dispatcher).build()
    }

    /**
     * Keeps the delegate's API level interceptor and adds only the user agent.
     */
    private fun getUnauthenticatedHttpClient(): OkHttpClient {
        val builder = newHttpClientBuilder(isWorkApp = false).addInterceptor(CommonApiInterceptor())
        val dispatcher = Dispatcher()
        dispatcher.maxRequestsPerHost = 10
        return builder.dispatcher(dispatcher).build()
    }

    private fun newHttpClientBuilder(isWorkApp: Boolean): OkHttpClient.Builder {
        // newBuilder shares the delegate client's connection pool and settings but gives editable
        // copies of its interceptor lists, so the edits below leave the delegate client unchanged.
        val okBuilder = _delegate.httpClient.newBuilder()

        // keep only the API level interceptor; work app clients drop it as well
        okBuilder.interceptors().removeIf { interceptor -> interceptor !is AccessApiLevelInterceptor }
        if (isWorkApp) {
            okBuilder.interceptors().removeIf { interceptor -> interceptor is AccessApiLevelInterceptor }
        }
        // Every network interceptor of the delegate client is dropped for derived clients.
        okBuilder.networkInterceptors().clear()

        return okBuilder
    }

    private inner class CommonApiInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val original = chain.request()

            val builder = original.newBuilder()

            // header() replaces any User-Agent already set on the request.
            builder.header("User-Agent", _delegate.userAgentString)

            return chain.proceed(builder.build())
        }
    }

    private inner class AuthInterceptor : Interceptor {
        /**
         * Rebuilds the Authorization header on every request, so the token current at send time is
         * used.
         */
        override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request().withAuthHeader(_delegate))
    }

    private inner class WorkAppAuthInterceptor(private val workAppToken: String) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response =
            chain.proceed(chain.request().withWorkAppContextHeader(workAppToken))
    }

    companion object {
        private const val WEB_BASE_API_VERSION = "/2.0"

        fun getTokenRefreshInterceptor(delegate: ApiClientDelegate): Interceptor {
            return Interceptor { chain ->
                var request = chain.request()
                var response = chain.proceed(request)

                // Only a 401 whose body carries error code 1003 leads to a refresh, and
                // refreshTokens must return true for the single retry.
                if (response.code == 401) {
                    var retry = false
                    try {
                        if (isExpiredToken(response) && delegate.refreshTokens()) {
                            // Rebuilt from the original request, so the refreshed token replaces
                            // the old Authorization header.
                            request = request.withAuthHeader(delegate)
                            retry = true
                        }
                    } catch (ex: Exception) {
                        // If the refresh throws, the failure is logged and the original 401
                        // response is returned.
                        Logger.w(ex, "Failed refreshing token")
                    }
                    if (retry) {
                        // Releases the first response before proceeding a second time on the same
                        // chain.
                        response.body?.close()
                        response = chain.proceed(request)
                    }
                } else if (delegate.shouldRefreshTokensPreemptively()) {
                    try {
                        delegate.refreshTokens()
                    } catch (ex: Exception) {
                        Logger.w(ex, "Failed refreshing token preemptively")
                    }
                }

                response
            }
        }
    }
}
