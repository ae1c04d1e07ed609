/*
 * Builds a LicenseApiService by letting the given authenticated Retrofit implement the interface.
 */
package com.cytefen.android.home.di

import com.cytefen.android.home.network.LicenseApiService

import retrofit2.Retrofit

class HomeApiModule {
    fun provideLicenseApiService(authenticatedRetrofit: Retrofit): LicenseApiService {
        return authenticatedRetrofit.create(LicenseApiService::class.java)
    }
}
