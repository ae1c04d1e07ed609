/*
 * Turns each repository API interface into a Retrofit-backed implementation that Dagger injects
 * into repositories. Each method receives a Retrofit from the graph and calls create on it. This
 * happens only when something that depends on the service is built. None of the providers is
 * scoped, so Dagger calls the provider again for every request and each dependant gets its own
 * proxy. Proxies built from the same Retrofit still send their calls through that one Retrofit.
 */
package com.cytefen.android.repositories.di

import com.cytefen.android.apiclientprovider.service.CollaborationApiService
import com.cytefen.android.apiclientprovider.service.SolutionsApiService
import com.cytefen.android.apiclientprovider.service.WorkAppApiService
import com.cytefen.android.repositories.accessrequest.AccessRequestApiService
import com.cytefen.android.repositories.attachmentmap.AttachmentMapApiService
import com.cytefen.android.repositories.contactsearch.ContactsSearchApiService
import com.cytefen.android.repositories.conversations.ConversationsApiService
import com.cytefen.android.repositories.dashboards.DashboardsApiService
import com.cytefen.android.repositories.home.HomeApiService
import com.cytefen.android.repositories.imagemap.ImageMapApiService
import com.cytefen.android.repositories.recents.RecentsApiService
import com.cytefen.android.repositories.search.SearchApiService
import com.cytefen.android.repositories.ssomfa.SsoMfaApiService
import com.cytefen.android.repositories.templates.TemplatesApiService
import dagger.Module
import dagger.Provides
import javax.inject.Named
import retrofit2.Retrofit

/**
 * Every API interface becomes a proxy from the one injected Retrofit, so all services share its
 * base URL, HTTP client and converters; only the work-apps service takes the work-apps Retrofit.
 * A new service needs only an interface and a provider here.
 */
@Module
@Suppress("unused")
class RepositoriesApiModule {

    /**
     * Retrofit.create throws IllegalArgumentException if the class passed is not an interface, so
     * each service type named here must stay an interface.
     */
    @Provides
    fun provideAttachmentMapApiService(authenticatedRetrofit: Retrofit): AttachmentMapApiService {
        return authenticatedRetrofit.create(AttachmentMapApiService::class.java)
    }

    @Provides
    fun provideContactsSearchApiService(authenticatedRetrofit: Retrofit): ContactsSearchApiService {
        return authenticatedRetrofit.create(ContactsSearchApiService::class.java)
    }

    @Provides
    fun provideConversationsApiService(authenticatedRetrofit: Retrofit): ConversationsApiService {
        return authenticatedRetrofit.create(ConversationsApiService::class.java)
    }

    @Provides
    fun provideHomeApiService(authenticatedRetrofit: Retrofit): HomeApiService {
        return authenticatedRetrofit.create(HomeApiService::class.java)
    }

    /**
     * SolutionsApiService comes from the apiclientprovider package, not from repositories, yet it
     * is built from the same unqualified Retrofit as the local services.
     */
    @Provides
    fun provideSolutionsApiService(authenticatedRetrofit: Retrofit): SolutionsApiService {
        return authenticatedRetrofit.create(SolutionsApiService::class.java)
    }

    @Provides
    fun provideImageMapApiService(authenticatedRetrofit: Retrofit): ImageMapApiService {
        return authenticatedRetrofit.create(ImageMapApiService::class.java)
    }

    @Provides
    fun provideRecentsApiService(authenticatedRetrofit: Retrofit): RecentsApiService {
        return authenticatedRetrofit.create(RecentsApiService::class.java)
    }

    @Provides
    fun provideSearchApiService(authenticatedRetrofit: Retrofit): SearchApiService {
        return authenticatedRetrofit.create(SearchApiService::class.java)
    }

    @Provides
    fun provideTemplatesApiService(authenticatedRetrofit: Retrofit): TemplatesApiService {
        return authenticatedRetrofit.create(TemplatesApiService::class.java)
    }

    @Provides
    fun provideWorkAppsApiService(@Named("workAppsRetrofit") authenticatedRetrofit: Retrofit): WorkAppApiService =
        authenticatedRetrofit.create(WorkAppApiService::class.java)

    /**
     * Dagger matches providers by return type and qualifier, so a method name that differs from
     * the type, as here, has no effect on binding.
     */
    @Provides
    fun provideCollaborationService(authenticatedRetrofit: Retrofit): CollaborationApiService =
        authenticatedRetrofit.create(CollaborationApiService::class.java)

    @Provides
    fun provideDashboardApiService(authenticatedRetrofit: Retrofit): DashboardsApiService =
        authenticatedRetrofit.create(DashboardsApiService::class.java)

    @Provides
    fun provideSsoMfaApiService(authenticatedRetrofit: Retrofit): SsoMfaApiService {
        return authenticatedRetrofit.create(SsoMfaApiService::class.java)
    }

    /**
     * Binding an interface that another provider in the graph already returns, with the same
     * qualifier, would make Dagger fail with a duplicate binding error.
     */
    @Provides
    fun provideAccessRequestApiService(authenticatedRetrofit: Retrofit): AccessRequestApiService {
        return authenticatedRetrofit.create(AccessRequestApiService::class.java)
    }
}
