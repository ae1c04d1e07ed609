package com.cytefen.android.apiclientprovider.captcha

import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.logger.Logger
import java.net.ConnectException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * reCaptcha wrapper object to allow one instance to be passed through the DI system.
 *
 * This is mostly to enforce that the client is initialized.
 *
 * @param reCaptchaExecutable Retrieves verification data from reCaptcha.
 */
class ReCaptchaExecutableProvider(
    private val reCaptchaExecutable: ReCaptchaExecutable,
    private val metricsProvider: MetricsProvider,
    private val coroutineScope: CoroutineScope = GlobalScope,
) {
    internal val initialized = AtomicBoolean(false)

    /**
     * Initialization runs in the background. Until it succeeds, executeReCaptchaForLogin throws,
     * and nothing here retries after a failure.
     */
    init {
        coroutineScope.launch {
            try {
                reCaptchaExecutable.initialize()
                // Set only after initialize returns, so a throwing initialize never marks the
                // client ready.
                initialized.set(true)
            } catch (connectException: ConnectException) {
                // Connection failures are only logged; all other exceptions are reported as
                // non-fatal.
                Logger.w("Connection error occurred while initializing the captcha client.")
            } catch (exception: Exception) {
                metricsProvider.reportNonFatal(exception, "")
            }
        }
    }

    /**
     * Errors from the executable are reported and then rethrown to the caller.
     */
    suspend fun executeReCaptchaForLogin(): String {
        if (!initialized.get()) {
            throw IllegalStateException("Recaptcha client not initialized.")
        }

        return try {
            reCaptchaExecutable.executeReCaptchaForLogin()
        } catch (exception: Exception) {
            metricsProvider.reportNonFatal(exception, "")
            throw exception
        }
    }
}
