/*
 * Derives network bindings from the current session's ApiClientProvider held by AppController;
 * each Retrofit variant and the metric service is read from that provider, and qualifiers keep the
 * three Retrofit bindings apart.
 */
package com.cytefen.android.di

import com.cytefen.android.AppController
import com.cytefen.android.apiclientprovider.ApiClientProvider
import com.cytefen.android.apiclientprovider.service.WorkAppMetricService
import dagger.Module
import dagger.Provides
import javax.inject.Named
import retrofit2.Retrofit

@Module
class NetworkModule {

    /**
     * Unscoped, so the session is reread on each request; with no session, every binding here
     * fails with IllegalStateException at injection time.
     */
    @Provides
    fun provideApiClient() : ApiClientProvider {
        return AppController.getInstance().model.session?.apiClientProvider
            ?: throw IllegalStateException("Cannot inject ApiClientProvider without session")
    }

    @Provides
    fun provideRetrofit(apiClientProvider: ApiClientProvider) : Retrofit {
        return apiClientProvider.authenticatedRetrofit
    }

    @Provides
    @WebRetrofit
    fun provideWebRetrofit(apiClientProvider: ApiClientProvider): Retrofit {
        return apiClientProvider.webRetrofit
    }

    @Provides
    @Named("workAppsRetrofit")
    fun provideWorkAppsRetrofit(apiClientProvider: ApiClientProvider): Retrofit {
        return apiClientProvider.workAppsRetrofit

    }

    @Provides
    fun provideWorkAppMetricService(apiClientProvider: ApiClientProvider): WorkAppMetricService {
        return apiClientProvider.workAppMetricService
    }
}
