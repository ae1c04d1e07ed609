/*
 * Supplies a Moshi from newMoshi and a ReCaptchaExecutableProvider. Constructing the provider
 * launches reCaptcha initialization on GlobalScope at once, and executeReCaptchaForLogin throws
 * until that initialization succeeds.
 */
package com.cytefen.android.apiclientprovider.di

import com.cytefen.android.apiclientprovider.captcha.ReCaptchaExecutable
import com.cytefen.android.apiclientprovider.captcha.ReCaptchaExecutableProvider
import com.cytefen.android.apiclientprovider.newMoshi
import com.cytefen.android.framework.providers.MetricsProvider
import com.squareup.moshi.Moshi

/**
 *  Binds ApiClient module components
 */
@Suppress("unused")
internal class ApiClientProviderModule {

    fun provideMoshi(): Moshi = newMoshi()

    /**
     * No scope is passed here, so the GlobalScope default applies.
     */
    fun provideRecaptchaClientProvider(
        reCaptchaExecutable: ReCaptchaExecutable,
        metricsProvider: MetricsProvider,
    ) = ReCaptchaExecutableProvider(reCaptchaExecutable, metricsProvider)
}
