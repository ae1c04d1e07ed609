/*
 * Builds the CallContext holding the app's HTTP clients, base URIs, user agent and Context. create
 * fetches the shared-preferences manager and app config and passes them to loadNetwork.
 * loadNetwork configures two OkHttp clients, reads each URI from shared preferences and returns an
 * anonymous CallContext over the results. The token-refresh delegate and the event callback run
 * later, during requests: the delegate looks up the CallContext and Model on each access, and the
 * callback records Firebase traces.
 */
package com.cytefen.android.initializers

import android.content.Context
import android.net.Uri
import com.cytefen.android.AppController
import com.cytefen.android.AppLoader
import com.cytefen.android.SharedPreferencesManager
import com.cytefen.android.apiclientprovider.ApiClientDelegate
import com.cytefen.android.apiclientprovider.ApiClientProvider
import com.cytefen.android.apiclientprovider.interceptors.AccessApiLevelInterceptor
import com.cytefen.android.framework.loader.AppInitializerAsync
import com.cytefen.android.framework.loader.Initializer
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.metrics.firebase.FirebaseReporter
import com.cytefen.android.model.Model
import com.cytefen.android.model.remote.CallEventCallback
import com.cytefen.android.model.remote.CallEventListenerFactory
import com.cytefen.android.model.remote.CallLoggingContext
import com.cytefen.android.model.remote.requests.CallContext
import com.cytefen.android.util.AsyncUtil
import com.cytefen.smsheet.async.Dispatcher
import okhttp3.OkHttpClient
import java.net.URI
import java.util.concurrent.TimeUnit

class CallContextInitializer : Initializer<CallContext> {
    override fun dependencies(): List<Class<out Initializer<*>>> {
        return mutableListOf(
            SharedPreferencesInitializer::class.java,
            AppConfigInitializer::class.java
        )
    }

    /**
     * Casts the results of both initializers named in dependencies(); a result of a different type
     * fails with ClassCastException before any client is built.
     */
    override fun create(context: Context): CallContext {
        val sharedPrefs = AppInitializerAsync.getInstance(context)
            .getInitializedComponent(SharedPreferencesInitializer::class.java) as SharedPreferencesManager

        val appConfig = AppInitializerAsync.getInstance(context)
            .getInitializedComponent(AppConfigInitializer::class.java) as AppLoader.AppConfig

        return loadNetwork(sharedPrefs, context, appConfig)
    }

    fun loadNetwork(
        sharedPrefs: SharedPreferencesManager,
        context: Context,
        appConfig: AppLoader.AppConfig
    ): CallContext {
        // Its getters resolve CallContext and Model lazily, so the delegate can exist before the
        // CallContext this method returns.
        val refreshTokenDelegate: ApiClientDelegate = object : ApiClientDelegate {
            // Reading httpClient through this delegate throws IllegalAccessError instead of
            // returning a client.
            override val httpClient: OkHttpClient
                get() = throw IllegalAccessError()

            override val userAgentString: String
                get() = callContext.userAgent

            // Null when no session exists; the two token-refresh methods below likewise answer
            // false without a session.
            override val token: String?
                get() = if (model.session != null) model.session?.accessToken else null

            override val serverUri: URI
                get() = URI.create(callContext.serverUri.toString())

            override fun shouldRefreshTokensPreemptively(): Boolean {
                return model.session?.shouldRefreshTokensPreemptively() ?: false
            }

            override fun refreshTokens(): Boolean {
                return model.session?.refreshTokens(false) ?: false
            }

            override val workAppsUri: URI
                get() = URI.create(callContext.workAppsUri.toString())

            override val webUri: URI
                get() = URI.create(callContext.webUri.toString())

            // Goes back to this same initializer through initializeComponent on every read.
            private val callContext: CallContext
                get() = AppInitializerAsync.getInstance(context)
                    .initializeComponent(CallContextInitializer::class.java) as CallContext

            private val model: Model
                get() = AppInitializerAsync.getInstance(context)
                    .initializeComponent(ModelInitializer::class.java) as Model
        }

        // Records two traces per call: latency from the end of the request headers to the end of
        // the response headers, then data transfer until the response body ends.
        val callEventCallback = object : CallEventCallback {
            override fun onRequestHeaderEnd(context: CallLoggingContext) {
                FirebaseReporter.startTrace(context.latencyLabel)
            }

            override fun onResponseHeaderEnd(context: CallLoggingContext) {
                FirebaseReporter.addAttribute(context.latencyLabel, context.successAttribute)
                FirebaseReporter.stopTrace(context.latencyLabel)
                FirebaseReporter.startTrace(context.dataTransferLabel)
            }

            override fun onResponseBodyEnd(context: CallLoggingContext) {
                FirebaseReporter.addAttribute(context.dataTransferLabel, context.successAttribute)
                FirebaseReporter.stopTrace(context.dataTransferLabel)
            }

            // Stops both traces with the failure attribute, whichever phase the call had reached.
            override fun onCallFailed(context: CallLoggingContext) {
                FirebaseReporter.addAttribute(context.latencyLabel, context.failureAttribute)
                FirebaseReporter.stopTrace(context.latencyLabel)
                FirebaseReporter.addAttribute(context.dataTransferLabel, context.failureAttribute)
                FirebaseReporter.stopTrace(context.dataTransferLabel)
            }

            override fun getCurrentScreen(): MetricsScreen = AppController.getInstance().currentScreen
        }

        // Wrapped below as the executor of OkHttp's Dispatcher, so calls run on this app
        // Dispatcher queue.
        val dispatcherQueue = Dispatcher.getGlobal().newConcurrentQueue(Int.MAX_VALUE)

        // A write timeout of 0 means OkHttp never times out writes; the token-refresh interceptor
        // is added before AccessApiLevelInterceptor and so runs first.
        val builder = OkHttpClient.Builder()
            .connectTimeout(60L, TimeUnit.SECONDS)
            .readTimeout(60L, TimeUnit.SECONDS)
            .writeTimeout(0L, TimeUnit.SECONDS)
            .eventListenerFactory(CallEventListenerFactory(callEventCallback))
            .addInterceptor(ApiClientProvider.getTokenRefreshInterceptor(refreshTokenDelegate))
            .addInterceptor(AccessApiLevelInterceptor())
            .dispatcher(okhttp3.Dispatcher(AsyncUtil.DispatcherQueueExecutor(dispatcherQueue)))
        val client = builder.build()
        // newBuilder keeps every setting of client, including interceptors, listener factory and
        // dispatcher, and changes only the read timeout, to 120 seconds, for
        // getHttpClientPostFile.
        val highTimeoutClient = client.newBuilder()
            .readTimeout(120L, TimeUnit.SECONDS)
            .build()

        // Each URI is read from shared preferences, given the matching app config value; the
        // collaboration and mock redirect URIs may be null.
        val newApiUrl: Uri = sharedPrefs.getApiUrl(appConfig.serverUrl)
        val newAppUrl: Uri = sharedPrefs.getAppUrl(appConfig.appUrl)
        val newWebUrl: Uri = sharedPrefs.getWebUrl(appConfig.webUrl)
        val newWorkAppsApiUrl: Uri = sharedPrefs.getWorkAppsApiUrl(appConfig.workAppsUrl)
        val newCollabUrl = sharedPrefs.getCollaborationUrl(appConfig.collaborationUrl)
        val mockServerRedirectUrl = sharedPrefs.mockServerRedirectUrl

        // Uses "Unknown Android" when http.agent is unset, then appends AppController's suffix
        // with no separator.
        val system = System.getProperty("http.agent") ?: "Unknown Android"
        val userAgent = system + AppController.getInstance().userAgentSuffix

        // Values are captured once here, so later preference changes don't reach this CallContext.
        return object : CallContext {
            override fun getServerUri(): Uri = newApiUrl
            override fun getAppUri(): Uri = newAppUrl
            override fun getWebUri(): Uri = newWebUrl
            override fun getWorkAppsUri(): Uri = newWorkAppsApiUrl
            override fun getCollaborationUri(): Uri? = newCollabUrl
            override fun getHttpClient(): OkHttpClient = client
            override fun getHttpClientPostFile(): OkHttpClient = highTimeoutClient
            override fun getUserAgent(): String = userAgent
            override fun getContext(): Context = context
            override fun getMockServerRedirectUri(): Uri? = mockServerRedirectUrl
        }
    }
}
