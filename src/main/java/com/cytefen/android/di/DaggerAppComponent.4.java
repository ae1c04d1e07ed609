package com.cytefen.android.di;
import com.cytefen.android.activity.form.FormControllerFactory;
import com.cytefen.android.activity.form.FormControllerFactory_Impl;
import com.cytefen.android.activity.form.FormController_Factory;
import com.cytefen.android.activity.form.FormFieldsControllerFactory;
import com.cytefen.android.activity.form.FormFieldsControllerFactory_Impl;
import com.cytefen.android.activity.form.FormFieldsController_Factory;
import com.cytefen.android.activity.send.LicenseRequestControllerFactory;
import com.cytefen.android.activity.send.LicenseRequestControllerFactory_Impl;
import com.cytefen.android.activity.send.LicenseRequestController_Factory;
import com.cytefen.android.activity.sharing.AddShareControllerFactory;
import com.cytefen.android.activity.sharing.AddShareControllerFactory_Impl;
import com.cytefen.android.activity.sharing.AddShareController_Factory;
import com.cytefen.android.activity.sheet.view.grid.GridControllerFactory;
import com.cytefen.android.activity.sheet.view.grid.GridControllerFactory_Impl;
import com.cytefen.android.activity.sheet.view.grid.GridController_Factory;
import com.cytefen.android.activity.sheet.view.mobile.MobileViewControllerFactory;
import com.cytefen.android.activity.sheet.view.mobile.MobileViewControllerFactory_Impl;
import com.cytefen.android.activity.sheet.view.mobile.MobileViewController_Factory;
import com.cytefen.android.activity.webdoc.ExternalUrlControllerFactory;
import com.cytefen.android.activity.webdoc.ExternalUrlControllerFactory_Impl;
import com.cytefen.android.activity.webdoc.ExternalUrlController_Factory;
import com.cytefen.android.activity.workapp.AppSwitcherController_Factory;
import com.cytefen.android.apiclientprovider.ApiClientProvider;
import com.cytefen.android.apiclientprovider.service.CollaborationApiService;
import com.cytefen.android.apiclientprovider.service.SolutionsApiService;
import com.cytefen.android.apiclientprovider.service.WorkAppApiService;
import com.cytefen.android.domain.featureflag.ConditionallyDisplayUpgradeScreenUseCaseFactory;
import com.cytefen.android.domain.featureflag.ConditionallyDisplayUpgradeScreenUseCaseFactory_Impl;
import com.cytefen.android.domain.featureflag.ConditionallyDisplayUpgradeScreenUseCase_Factory;
import com.cytefen.android.domain.featureflag.GetEarliestDeprecationRuleUseCaseFactory;
import com.cytefen.android.domain.featureflag.GetEarliestDeprecationRuleUseCaseFactory_Impl;
import com.cytefen.android.domain.featureflag.GetEarliestDeprecationRuleUseCase_Factory;
import com.cytefen.android.domain.featureflag.SyncSettingsIfStaleUseCase;
import com.cytefen.android.domain.featureflag.SyncSettingsIfStaleUseCase_Factory;
import com.cytefen.android.domain.form.GetFormDataUseCase;
import com.cytefen.android.domain.form.GetFormDataUseCase_Factory;
import com.cytefen.android.forms.NativeFormFactory;
import com.cytefen.android.forms.NativeFormFactory_Impl;
import com.cytefen.android.forms.NativeForm_Factory;
import com.cytefen.android.providers.GridEventsConnectionProviderImpl;
import com.cytefen.android.providers.GridEventsConnectionProviderImpl_Factory;
import com.cytefen.android.providers.SessionIntentProviderImpl;
import com.cytefen.android.providers.SessionIntentProviderImpl_Factory;
import com.cytefen.android.providers.UserSettingsProviderImpl;
import com.cytefen.android.providers.UserSettingsProviderImpl_Factory;
import com.cytefen.android.repositories.contactsearch.ContactsSearchApiService;
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepositoryImpl;
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepositoryImpl_Factory;
import com.cytefen.android.repositories.conversations.ConversationsApiService;
import com.cytefen.android.repositories.conversations.ConversationsRepositoryImpl;
import com.cytefen.android.repositories.conversations.ConversationsRepositoryImpl_Factory;
import com.cytefen.android.repositories.dashboards.DashboardRepositoryImpl;
import com.cytefen.android.repositories.dashboards.DashboardRepositoryImpl_Factory;
import com.cytefen.android.repositories.dashboards.DashboardsApiService;
import com.cytefen.android.repositories.dashboards.data.DashboardLocalDataSourceImpl;
import com.cytefen.android.repositories.dashboards.data.DashboardLocalDataSourceImpl_Factory;
import com.cytefen.android.repositories.dashboards.data.DashboardRemoteDataSourceImpl;
import com.cytefen.android.repositories.dashboards.data.DashboardRemoteDataSourceImpl_Factory;
import com.cytefen.android.repositories.di.RepositoriesApiModule;
import com.cytefen.android.repositories.di.RepositoriesApiModule_ProvideCollaborationServiceFactory;
import com.cytefen.android.repositories.di.RepositoriesApiModule_ProvideContactsSearchApiServiceFactory;
import com.cytefen.android.repositories.di.RepositoriesApiModule_ProvideConversationsApiServiceFactory;
import com.cytefen.android.repositories.di.RepositoriesApiModule_ProvideDashboardApiServiceFactory;
import com.cytefen.android.repositories.di.RepositoriesApiModule_ProvideHomeApiServiceFactory;
import com.cytefen.android.repositories.di.RepositoriesApiModule_ProvideImageMapApiServiceFactory;
import com.cytefen.android.repositories.di.RepositoriesApiModule_ProvideRecentsApiServiceFactory;
import com.cytefen.android.repositories.di.RepositoriesApiModule_ProvideSolutionsApiServiceFactory;
import com.cytefen.android.repositories.di.RepositoriesApiModule_ProvideWorkAppsApiServiceFactory;
import com.cytefen.android.repositories.home.HomeApiService;
import com.cytefen.android.repositories.home.HomeRepositoryImpl;
import com.cytefen.android.repositories.home.HomeRepositoryImpl_Factory;
import com.cytefen.android.repositories.imagemap.ImageMapApiService;
import com.cytefen.android.repositories.imagemap.ImageMapRepositoryImpl;
import com.cytefen.android.repositories.imagemap.ImageMapRepositoryImpl_Factory;
import com.cytefen.android.repositories.imagemap.data.ImageDataRemoteDataSourceImpl;
import com.cytefen.android.repositories.imagemap.data.ImageDataRemoteDataSourceImpl_Factory;
import com.cytefen.android.repositories.recents.RecentsApiService;
import com.cytefen.android.repositories.recents.RecentsRepositoryImpl;
import com.cytefen.android.repositories.recents.RecentsRepositoryImpl_Factory;
import com.cytefen.android.repositories.solutions.SolutionsRepositoryImpl;
import com.cytefen.android.repositories.solutions.SolutionsRepositoryImpl_Factory;
import com.cytefen.android.repositories.workapps.WorkAppsRepositoryImpl;
import com.cytefen.android.repositories.workapps.WorkAppsRepositoryImpl_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class DaggerAppComponent {

    /**
     * Object graph for one session. Providers wrapped in DoubleCheck create their instance once
     * and reuse it for the lifetime of this object. Repositories are therefore shared within a
     * session and rebuilt only when a new SessionComponentImpl is made. Bindings read from
     * appComponentImpl are shared by every session built on the same app component.
     */
    public static final class SessionComponentImpl implements SessionComponent {
        public Provider<AddShareControllerFactory> addShareControllerFactoryProvider;

        /**
         * Held as the concrete factory, not a Provider, because the matching _Impl call wraps it
         * so callers can build controllers on demand. Nothing caches it, so each build yields a
         * new controller.
         */
        public AddShareController_Factory addShareControllerProvider;

        public AppSwitcherController_Factory appSwitcherControllerProvider;

        public Provider<ConditionallyDisplayUpgradeScreenUseCaseFactory>
                conditionallyDisplayUpgradeScreenUseCaseFactoryProvider;

        public ConditionallyDisplayUpgradeScreenUseCase_Factory
                conditionallyDisplayUpgradeScreenUseCaseProvider;

        public Provider<ContactsSearchRepositoryImpl> contactsSearchRepositoryImplProvider;

        public Provider<ConversationsRepositoryImpl> conversationsRepositoryImplProvider;

        public Provider<DashboardLocalDataSourceImpl> dashboardLocalDataSourceImplProvider;

        public Provider<DashboardRemoteDataSourceImpl> dashboardRemoteDataSourceImplProvider;

        public Provider<DashboardRepositoryImpl> dashboardRepositoryImplProvider;

        public Provider<ExternalUrlControllerFactory> externalUrlControllerFactoryProvider;

        public ExternalUrlController_Factory externalUrlControllerProvider;

        public Provider<FormControllerFactory> formControllerFactoryProvider;

        public FormController_Factory formControllerProvider;

        public Provider<FormFieldsControllerFactory> formFieldsControllerFactoryProvider;

        public FormFieldsController_Factory formFieldsControllerProvider;

        public Provider<GetEarliestDeprecationRuleUseCaseFactory>
                getEarliestDeprecationRuleUseCaseFactoryProvider;

        public GetEarliestDeprecationRuleUseCase_Factory getEarliestDeprecationRuleUseCaseProvider;

        public Provider<GetFormDataUseCase> getFormDataUseCaseProvider;

        public Provider<GridControllerFactory> gridControllerFactoryProvider;

        public GridController_Factory gridControllerProvider;

        public Provider<GridEventsConnectionProviderImpl>  gridEventsConnectionProviderImplProvider;

        public Provider<HomeRepositoryImpl> homeRepositoryImplProvider;

        public Provider<ImageDataRemoteDataSourceImpl> imageDataRemoteDataSourceImplProvider;

        public Provider<ImageMapRepositoryImpl> imageMapRepositoryImplProvider;

        public Provider<LicenseRequestControllerFactory> licenseRequestControllerFactoryProvider;

        public LicenseRequestController_Factory licenseRequestControllerProvider;

        public Provider<MobileViewControllerFactory> mobileViewControllerFactoryProvider;

        public MobileViewController_Factory mobileViewControllerProvider;

        public Provider<NativeFormFactory> nativeFormFactoryProvider;

        public NativeForm_Factory nativeFormProvider;

        public Provider<ApiClientProvider> provideApiClientProvider;

        public Provider<CollaborationApiService> provideCollaborationServiceProvider;

        public Provider<ContactsSearchApiService> provideContactsSearchApiServiceProvider;

        public Provider<ConversationsApiService> provideConversationsApiServiceProvider;

        public Provider<DashboardsApiService> provideDashboardApiServiceProvider;

        public Provider<HomeApiService> provideHomeApiServiceProvider;

        public Provider<ImageMapApiService> provideImageMapApiServiceProvider;

        public Provider<RecentsApiService> provideRecentsApiServiceProvider;

        public Provider<Retrofit> provideRetrofitProvider;

        public Provider<SolutionsApiService> provideSolutionsApiServiceProvider;

        public Provider<Retrofit> provideWebRetrofitProvider;

        public Provider<WorkAppApiService> provideWorkAppsApiServiceProvider;

        public Provider<Retrofit> provideWorkAppsRetrofitProvider;

        public Provider<RecentsRepositoryImpl> recentsRepositoryImplProvider;

        public Provider<SessionIntentProviderImpl>  sessionIntentProviderImplProvider;

        public Provider<SolutionsRepositoryImpl> solutionsRepositoryImplProvider;

        public Provider<SyncSettingsIfStaleUseCase> syncSettingsIfStaleUseCaseProvider;

        public Provider<UserSettingsProviderImpl> userSettingsProviderImplProvider;

        public Provider<WorkAppsRepositoryImpl> workAppsRepositoryImplProvider;

        /**
         * Source of the app-wide providers. Both initialize methods read its fields, so it must be
         * set before either runs.
         */
        public final AppComponentImpl appComponentImpl;

        /**
         * Must run before initialize2, which reads sessionIntentProviderImplProvider,
         * contactsSearchRepositoryImplProvider, recentsRepositoryImplProvider and
         * provideApiClientProvider; only this method assigns them. Each create call receives a
         * field's value at the moment of the call. A field that is still null is passed as null,
         * and the failure only shows once something is resolved through it.
         */
        public final void initialize(final NetworkModule networkModule,
                                     final RepositoriesApiModule repositoriesApiModule) {

            // Assigned first because the upgrade-screen use case at the end of this method takes
            // it.
            this.sessionIntentProviderImplProvider =
                    DoubleCheck.provider(SessionIntentProviderImpl_Factory.create((Provider) appComponentImpl.localSettingsRepositoryImplProvider));

            // One ApiClientProvider feeds all three Retrofit instances and the grid events
            // connection. It is not wrapped in DoubleCheck, so this component adds no caching and
            // each get() goes back to the module.
            this.provideApiClientProvider = NetworkModule_ProvideApiClientFactory.create(networkModule);
            // Default Retrofit used by every API service built in this method. The collaboration
            // and work-apps services in initialize2 are built on their own Retrofit instances, so
            // swapping the argument changes which configured instance carries their calls.
            this.provideRetrofitProvider = NetworkModule_ProvideRetrofitFactory.create(networkModule, provideApiClientProvider);
            this.provideContactsSearchApiServiceProvider = RepositoriesApiModule_ProvideContactsSearchApiServiceFactory
                    .create(repositoriesApiModule, provideRetrofitProvider);
            // Cached so the controllers wired in initialize2 all receive the same search
            // repository within a session.
            this.contactsSearchRepositoryImplProvider =
                    DoubleCheck.provider(ContactsSearchRepositoryImpl_Factory.create(provideContactsSearchApiServiceProvider));

            this.provideConversationsApiServiceProvider = RepositoriesApiModule_ProvideConversationsApiServiceFactory
                    .create(repositoriesApiModule, provideRetrofitProvider);
            this.conversationsRepositoryImplProvider =
                    DoubleCheck.provider(ConversationsRepositoryImpl_Factory.create(provideConversationsApiServiceProvider,
                            appComponentImpl.providesIoDispatcherProvider));

            this.provideHomeApiServiceProvider = RepositoriesApiModule_ProvideHomeApiServiceFactory
                    .create(repositoriesApiModule, provideRetrofitProvider);

            this.provideSolutionsApiServiceProvider = RepositoriesApiModule_ProvideSolutionsApiServiceFactory
                    .create(repositoriesApiModule, provideRetrofitProvider);

            // Built before the home repository, which takes this provider as a dependency.
            this.solutionsRepositoryImplProvider =
                    DoubleCheck.provider(SolutionsRepositoryImpl_Factory.create(appComponentImpl.provideCytefenRoomDatabaseProvider,
                            provideSolutionsApiServiceProvider,
                            (Provider) appComponentImpl.metricsProviderImplProvider,
                            appComponentImpl.provideApplicationCoroutineScopeProvider,
                            appComponentImpl.providesIoDispatcherProvider));

            this.homeRepositoryImplProvider =
                    DoubleCheck.provider(HomeRepositoryImpl_Factory.create(provideHomeApiServiceProvider,
                            solutionsRepositoryImplProvider,
                            appComponentImpl.applicationContextProvider,
                            appComponentImpl.provideCytefenRoomDatabaseProvider,
                            (Provider) appComponentImpl.metricsProviderImplProvider,
                            appComponentImpl.provideEnvironmentSettingsProvider,
                            (Provider) appComponentImpl.accountInfoRepositoryImplProvider));

            this.provideRecentsApiServiceProvider = RepositoriesApiModule_ProvideRecentsApiServiceFactory
                    .create(repositoriesApiModule, provideRetrofitProvider);

            // Cached so the work-apps repository in initialize2 receives this same instance.
            this.recentsRepositoryImplProvider = DoubleCheck.provider(
                    RecentsRepositoryImpl_Factory.create(appComponentImpl.applicationContextProvider,
                            provideRecentsApiServiceProvider,
                            appComponentImpl.provideCytefenRoomDatabaseProvider,
                            (Provider) appComponentImpl.metricsProviderImplProvider,
                            appComponentImpl.provideEnvironmentSettingsProvider));

            this.provideDashboardApiServiceProvider = RepositoriesApiModule_ProvideDashboardApiServiceFactory
                    .create(repositoriesApiModule, provideRetrofitProvider);

            // Not cached, so each get() builds a new remote data source. It is built once per
            // session in practice, because the dashboard repository that takes it is cached.
            this.dashboardRemoteDataSourceImplProvider = DashboardRemoteDataSourceImpl_Factory
                    .create(provideDashboardApiServiceProvider,
                            appComponentImpl.providesIoDispatcherProvider);

            // Not cached. Same reasoning as the remote data source: only the cached dashboard
            // repository pulls it.
            this.dashboardLocalDataSourceImplProvider = DashboardLocalDataSourceImpl_Factory
                    .create(appComponentImpl.provideCytefenRoomDatabaseProvider, appComponentImpl.providesIoDispatcherProvider);

            this.provideImageMapApiServiceProvider = RepositoriesApiModule_ProvideImageMapApiServiceFactory
                    .create(repositoriesApiModule, provideRetrofitProvider);

            // Not cached. The image map repository that takes it is cached, so one is built per
            // session.
            this.imageDataRemoteDataSourceImplProvider = ImageDataRemoteDataSourceImpl_Factory
                    .create(appComponentImpl.provideGlideRequestsProvider);

            this.imageMapRepositoryImplProvider = DoubleCheck.provider(
                    ImageMapRepositoryImpl_Factory.create(provideImageMapApiServiceProvider,
                            (Provider) imageDataRemoteDataSourceImplProvider,
                            appComponentImpl.provideCytefenRoomDatabaseProvider,
                            appComponentImpl.providesIoDispatcherProvider));

            // Takes the cached image map repository, so dashboards and any other user of
            // imageMapRepositoryImplProvider share one instance.
            this.dashboardRepositoryImplProvider = DoubleCheck.provider(DashboardRepositoryImpl_Factory.create((Provider) dashboardRemoteDataSourceImplProvider,
                            (Provider) dashboardLocalDataSourceImplProvider, imageMapRepositoryImplProvider,
                            (Provider) appComponentImpl.overrideProviderImplProvider,
                            (Provider) appComponentImpl.metricsProviderImplProvider,
                            appComponentImpl.provideGetCurrentTimeMillisProvider,
                            appComponentImpl.providesIoDispatcherProvider));

            // Unscoped, so each use case handed out by the factory wrapper below is a fresh
            // instance.
            this.getEarliestDeprecationRuleUseCaseProvider = GetEarliestDeprecationRuleUseCase_Factory
                    .create((Provider) appComponentImpl.accountInfoRepositoryImplProvider,
                            (Provider) appComponentImpl.metricsProviderImplProvider);

            this.getEarliestDeprecationRuleUseCaseFactoryProvider =
                    GetEarliestDeprecationRuleUseCaseFactory_Impl.createFactoryProvider(getEarliestDeprecationRuleUseCaseProvider);

            // Assigned before the upgrade-screen use case, which takes it as a dependency.
            syncSettingsIfStaleUseCaseProvider = SyncSettingsIfStaleUseCase_Factory.create((Provider) appComponentImpl.accountInfoRepositoryImplProvider);
            this.conditionallyDisplayUpgradeScreenUseCaseProvider =
                    ConditionallyDisplayUpgradeScreenUseCase_Factory.create((Provider) appComponentImpl.accountInfoRepositoryImplProvider,
                            appComponentImpl.provideLocalDataInfoProvider,
                            (Provider) sessionIntentProviderImplProvider, syncSettingsIfStaleUseCaseProvider,
                            appComponentImpl.providesIoDispatcherProvider);
            this.conditionallyDisplayUpgradeScreenUseCaseFactoryProvider =
                    ConditionallyDisplayUpgradeScreenUseCaseFactory_Impl.createFactoryProvider(conditionallyDisplayUpgradeScreenUseCaseProvider);
        }

        /**
         * Second half of setup. It depends on fields assigned in initialize and must run after it.
         */
        public final void initialize2(final NetworkModule networkModule,
                                      final RepositoriesApiModule repositoriesApiModule) {

            // First in this method because most controllers below take it; assigning it later
            // would pass them null.
            this.userSettingsProviderImplProvider = DoubleCheck.provider(
                    UserSettingsProviderImpl_Factory.create(appComponentImpl.applicationContextProvider,
                            appComponentImpl.appControllerProvider,
                            (Provider) appComponentImpl.overrideProviderImplProvider));

            // Shares the per-session contacts search repository with the native form, grid,
            // license request and mobile view controllers.
            this.addShareControllerProvider =
                    AddShareController_Factory.create((Provider) userSettingsProviderImplProvider,
                            (Provider) appComponentImpl.contactsRepositoryImplProvider,
                            (Provider) contactsSearchRepositoryImplProvider);
            this.addShareControllerFactoryProvider = AddShareControllerFactory_Impl.createFactoryProvider(addShareControllerProvider);

            this.externalUrlControllerProvider =
                    ExternalUrlController_Factory.create((Provider) appComponentImpl.metricsProviderImplProvider);
            this.externalUrlControllerFactoryProvider = ExternalUrlControllerFactory_Impl.createFactoryProvider(externalUrlControllerProvider);

            this.nativeFormProvider = NativeForm_Factory.create((Provider) userSettingsProviderImplProvider,
                    (Provider) appComponentImpl.contactsRepositoryImplProvider,
                    (Provider) contactsSearchRepositoryImplProvider);
            this.nativeFormFactoryProvider = NativeFormFactory_Impl.createFactoryProvider(nativeFormProvider);
            // Takes nativeFormFactoryProvider, so the native form wiring above must come first.
            this.formFieldsControllerProvider =
                    FormFieldsController_Factory.create(nativeFormFactoryProvider,
                            (Provider) appComponentImpl.metricsProviderImplProvider,
                            (Provider) appComponentImpl.accountInfoRepositoryImplProvider,
                            (Provider) userSettingsProviderImplProvider);
            this.formFieldsControllerFactoryProvider = FormFieldsControllerFactory_Impl.createFactoryProvider(formFieldsControllerProvider);

            this.getFormDataUseCaseProvider = GetFormDataUseCase_Factory
                    .create((Provider) appComponentImpl.formsRepositoryImplProvider,
                            (Provider) appComponentImpl.accountInfoRepositoryImplProvider,
                            (Provider) appComponentImpl.networkStatusProviderImplProvider);

            // Takes the form fields factory and the form data use case assigned just above. Their
            // order here is required.
            this.formControllerProvider =
                    FormController_Factory.create((Provider) appComponentImpl.accountInfoRepositoryImplProvider,
                            formFieldsControllerFactoryProvider, (Provider) appComponentImpl.formsRepositoryImplProvider,
                            (Provider) appComponentImpl.metricsProviderImplProvider,
                            (Provider) appComponentImpl.networkStatusProviderImplProvider,
                            (Provider) sessionIntentProviderImplProvider,
                            getFormDataUseCaseProvider,
                            (Provider) userSettingsProviderImplProvider);
            this.formControllerFactoryProvider = FormControllerFactory_Impl.createFactoryProvider(formControllerProvider);
            this.gridControllerProvider =
                    GridController_Factory.create((Provider) appComponentImpl.accountInfoRepositoryImplProvider,
                            (Provider) appComponentImpl.contactsRepositoryImplProvider,
                            (Provider) contactsSearchRepositoryImplProvider,
                            (Provider) sessionIntentProviderImplProvider,
                            (Provider) userSettingsProviderImplProvider,
                            appComponentImpl.provideEnvironmentSettingsProvider);
            this.gridControllerFactoryProvider = GridControllerFactory_Impl.createFactoryProvider(gridControllerProvider);

            // A second Retrofit built from the same API client. Only the collaboration service
            // uses it.
            this.provideWebRetrofitProvider = NetworkModule_ProvideWebRetrofitFactory
                    .create(networkModule, provideApiClientProvider);

            this.provideCollaborationServiceProvider = RepositoriesApiModule_ProvideCollaborationServiceFactory
                    .create(repositoriesApiModule, provideWebRetrofitProvider);

            // Cached, so one grid events connection provider exists per session. It reuses the
            // same API client as the Retrofit instances.
            this.gridEventsConnectionProviderImplProvider =
                    DoubleCheck.provider(GridEventsConnectionProviderImpl_Factory.create(
                            provideCollaborationServiceProvider,
                            provideApiClientProvider,
                            (Provider) appComponentImpl.accountInfoRepositoryImplProvider));

            this.licenseRequestControllerProvider =
                    LicenseRequestController_Factory.create((Provider) appComponentImpl.contactsRepositoryImplProvider,
                            (Provider) contactsSearchRepositoryImplProvider,
                            (Provider) userSettingsProviderImplProvider);
            this.licenseRequestControllerFactoryProvider = LicenseRequestControllerFactory_Impl.createFactoryProvider(licenseRequestControllerProvider);

            this.mobileViewControllerProvider =
                    MobileViewController_Factory.create((Provider) userSettingsProviderImplProvider,
                            (Provider) appComponentImpl.contactsRepositoryImplProvider,
                            (Provider) contactsSearchRepositoryImplProvider);

            this.mobileViewControllerFactoryProvider = MobileViewControllerFactory_Impl.createFactoryProvider(mobileViewControllerProvider);

            // A third Retrofit, used only by the work-apps service.
            this.provideWorkAppsRetrofitProvider = NetworkModule_ProvideWorkAppsRetrofitFactory
                    .create(networkModule, provideApiClientProvider);

            this.provideWorkAppsApiServiceProvider = RepositoriesApiModule_ProvideWorkAppsApiServiceFactory
                    .create(repositoriesApiModule, provideWorkAppsRetrofitProvider);

            // Takes the recents repository cached in initialize and the user settings provider
            // from the start of this method, so both must already be assigned.
            this.workAppsRepositoryImplProvider =
                    DoubleCheck.provider(WorkAppsRepositoryImpl_Factory.create(appComponentImpl.applicationContextProvider,
                            provideWorkAppsApiServiceProvider,
                            appComponentImpl.provideCytefenRoomDatabaseProvider,
                            (Provider) recentsRepositoryImplProvider,
                            (Provider) userSettingsProviderImplProvider));

            // Held as the plain factory with no assisted wrapper and no caching, so each get()
            // builds a new controller.
            this.appSwitcherControllerProvider =
                    AppSwitcherController_Factory.create((Provider) userSettingsProviderImplProvider);
        }
    }
}
