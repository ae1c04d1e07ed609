/*
 * Supplies the WorkApp activity's view model: whatever class is requested, create builds a
 * WorkAppViewModel from the held repositories, metrics provider and saved state and casts it to
 * the requested type.
 */
package com.cytefen.android.activity.workapp

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cytefen.android.apiclientprovider.ApiClientProvider
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.repositories.forms.FormsRepository
import com.cytefen.android.repositories.workapps.WorkAppsRepository

class WorkAppsViewModelFactory(
    private val workAppActivity: WorkAppActivity,
    private val accountInfoRepository: AccountInfoRepository,
    private val workAppsRepository: WorkAppsRepository,
    private val formsRepository: FormsRepository,
    private val savedInstanceState: Bundle?,
    private val metricsProvider: MetricsProvider
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The API client provider is read from the activity's session when create runs, not when
        // the factory is built.
        val apiClientProvider: ApiClientProvider = workAppActivity.session.apiClientProvider
        return WorkAppViewModel(
            apiClientProvider,
            accountInfoRepository,
            formsRepository,
            workAppsRepository,
            savedInstanceState,
            metricsProvider
        ) as T
    }
}
