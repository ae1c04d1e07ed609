package com.cytefen.android.di;
import com.cytefen.android.activity.form.FormControllerFactory;
import com.cytefen.android.activity.form.FormController_Factory;
import com.cytefen.android.activity.form.FormFieldsControllerFactory;
import com.cytefen.android.activity.form.FormFieldsController_Factory;
import com.cytefen.android.activity.row.RowEditorControllerFactory;
import com.cytefen.android.activity.send.LicenseRequestControllerFactory;
import com.cytefen.android.activity.send.LicenseRequestController_Factory;
import com.cytefen.android.activity.sharing.AddShareControllerFactory;
import com.cytefen.android.activity.sharing.AddShareController_Factory;
import com.cytefen.android.activity.sheet.view.grid.GridControllerFactory;
import com.cytefen.android.activity.sheet.view.grid.GridController_Factory;
import com.cytefen.android.activity.sheet.view.mobile.MobileViewControllerFactory;
import com.cytefen.android.activity.sheet.view.mobile.MobileViewController_Factory;
import com.cytefen.android.activity.webdoc.ExternalUrlControllerFactory;
import com.cytefen.android.activity.webdoc.ExternalUrlController_Factory;
import com.cytefen.android.activity.workapp.AppSwitcherControllerFactory;
import com.cytefen.android.activity.workapp.AppSwitcherController_Factory;
import com.cytefen.android.activity.workapp.WorkAppMetricReporterImpl;
import com.cytefen.android.apiclientprovider.ApiClientProvider;
import com.cytefen.android.apiclientprovider.service.CollaborationApiService;
import com.cytefen.android.apiclientprovider.service.SolutionsApiService;
import com.cytefen.android.apiclientprovider.service.WorkAppApiService;
import com.cytefen.android.apiclientprovider.service.WorkAppMetricService;
import com.cytefen.android.domain.dashboards.ResolveDashboardViewModeUseCase;
import com.cytefen.android.domain.device.IsDeviceOnlineUseCase;
import com.cytefen.android.domain.featureflag.ConditionallyDisplayUpgradeScreenUseCaseFactory;
import com.cytefen.android.domain.featureflag.ConditionallyDisplayUpgradeScreenUseCase_Factory;
import com.cytefen.android.domain.featureflag.GetEarliestDeprecationRuleUseCaseFactory;
import com.cytefen.android.domain.featureflag.GetEarliestDeprecationRuleUseCase_Factory;
import com.cytefen.android.domain.featureflag.SyncSettingsIfStaleUseCase;
import com.cytefen.android.domain.form.GetFormDataUseCase;
import com.cytefen.android.domain.home.IsOfflineEnabledUseCase;
import com.cytefen.android.domain.home.MakeItemAvailableOfflineUseCase;
import com.cytefen.android.forms.NativeFormFactory;
import com.cytefen.android.forms.NativeForm_Factory;
import com.cytefen.android.framework.activity.BasicActivity_MembersInjector;
import com.cytefen.android.framework.activity.CytefenActivityBase_MembersInjector;
import com.cytefen.android.providers.GridCacheProviderImpl;
import com.cytefen.android.providers.GridEventsConnectionProviderImpl;
import com.cytefen.android.providers.LicenseRequestProviderImpl;
import com.cytefen.android.providers.SessionIntentProviderImpl;
import com.cytefen.android.providers.UserSettingsProviderImpl;
import com.cytefen.android.repositories.accessrequest.AccessRequestApiService;
import com.cytefen.android.repositories.accessrequest.AccessRequestRepositoryImpl;
import com.cytefen.android.repositories.attachmentmap.AttachmentMapApiService;
import com.cytefen.android.repositories.attachmentmap.AttachmentMapRepositoryImpl;
import com.cytefen.android.repositories.contactsearch.ContactsSearchApiService;
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepositoryImpl;
import com.cytefen.android.repositories.conversations.ConversationsApiService;
import com.cytefen.android.repositories.conversations.ConversationsRepositoryImpl;
import com.cytefen.android.repositories.dashboards.DashboardRepositoryImpl;
import com.cytefen.android.repositories.dashboards.DashboardsApiService;
import com.cytefen.android.repositories.dashboards.data.DashboardLocalDataSourceImpl;
import com.cytefen.android.repositories.dashboards.data.DashboardRemoteDataSourceImpl;
import com.cytefen.android.repositories.di.RepositoriesApiModule;
import com.cytefen.android.repositories.di.RepositoriesApiModule_ProvideAccessRequestApiServiceFactory;
import com.cytefen.android.repositories.di.RepositoriesApiModule_ProvideSearchApiServiceFactory;
import com.cytefen.android.repositories.home.HomeApiService;
import com.cytefen.android.repositories.home.HomeRepositoryImpl;
import com.cytefen.android.repositories.imagemap.ImageMapApiService;
import com.cytefen.android.repositories.imagemap.ImageMapRepositoryImpl;
import com.cytefen.android.repositories.imagemap.data.ImageDataRemoteDataSourceImpl;
import com.cytefen.android.repositories.recents.RecentsApiService;
import com.cytefen.android.repositories.recents.RecentsRepositoryImpl;
import com.cytefen.android.repositories.search.SearchApiService;
import com.cytefen.android.repositories.search.SearchRepositoryImpl;
import com.cytefen.android.repositories.searchhistory.SearchHistoryRepositoryImpl;
import com.cytefen.android.repositories.solutions.SolutionsRepositoryImpl;
import com.cytefen.android.repositories.ssomfa.SsoMfaApiService;
import com.cytefen.android.repositories.ssomfa.SsoMfaRepositoryImpl;
import com.cytefen.android.repositories.templates.TemplatesApiService;
import com.cytefen.android.repositories.templates.TemplatesRepositoryImpl;
import com.cytefen.android.repositories.workapps.WorkAppsRepositoryImpl;
import com.cytefen.android.ssomfa.MfaOtpFragment;
import com.cytefen.android.ssomfa.MfaOtpFragment_MembersInjector;
import com.cytefen.android.ssomfa.SsoMfaActivity;
import com.cytefen.android.ssomfa.SsoMfaActivity_MembersInjector;
import com.cytefen.android.ssomfa.SsoMfaViewModel;
import com.cytefen.android.ssomfa.SsoMfaViewModel_Factory;
import com.cytefen.android.ssomfa.SsoMfaViewModel_Factory_Impl;
import com.cytefen.android.ssomfa.SsoRoadBlockFragment;
import com.cytefen.android.ssomfa.SsoRoadBlockFragment_MembersInjector;
import com.cytefen.android.ssomfa.di.SsoMfaComponent;
import com.cytefen.android.templategallery.TemplateGalleryFragment;
import com.cytefen.android.templategallery.TemplateGalleryFragment_MembersInjector;
import com.cytefen.android.templategallery.TemplateGalleryViewModel;
import com.cytefen.android.templategallery.di.TemplateGalleryComponent;
import dagger.internal.Provider;

import retrofit2.Retrofit;

/**
 * Holds the Dagger component implementations. SessionComponentImpl sits on top of the app
 * component, and the TemplateGallery and SsoMfa components sit on top of both. The child
 * components reach session and app bindings only through the two parent references they are given.
 */
public final class DaggerAppComponent {

    /**
     * Takes the app and session components as parents and builds nothing itself. Every fragment
     * dependency is pulled from those parents when inject is called.
     */
    public static final class TemplateGalleryComponentImpl implements TemplateGalleryComponent {

        public Provider<TemplateGalleryViewModel.Factory> factoryProvider;

        public TemplateGalleryComponentImpl(AppComponentImpl appComponentImpl,
                SessionComponentImpl sessionComponentImpl) {
            this.appComponentImpl = appComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;
        }

        @Override
        public void inject(TemplateGalleryFragment fragment) {
            injectTemplateGalleryFragment(fragment);
        }

        @Override
        public TemplateGalleryViewModel.Factory templateGalleryViewModelFactory() {
            return factoryProvider.get();
        }

        public final TemplateGalleryFragment injectTemplateGalleryFragment(TemplateGalleryFragment instance) {
            // Each member comes from a get() at injection time. The fragment keeps the instances
            // its providers return at that moment. Home, intent, license request and templates
            // come from the session component; metrics come from the app component.
            TemplateGalleryFragment_MembersInjector.injectHomeRepository(instance, sessionComponentImpl.homeRepositoryImplProvider.get());
            TemplateGalleryFragment_MembersInjector.injectSessionIntentProvider(instance, sessionComponentImpl.sessionIntentProviderImplProvider.get());
            TemplateGalleryFragment_MembersInjector.injectLicenseRequestProvider(instance, sessionComponentImpl.licenseRequestProviderImplProvider.get());
            TemplateGalleryFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            TemplateGalleryFragment_MembersInjector.injectTemplatesRepository(instance, sessionComponentImpl.templatesRepositoryImplProvider.get());
            return instance;
        }

        public final AppComponentImpl appComponentImpl;

        public final SessionComponentImpl sessionComponentImpl;
    }

    /**
     * The constructor wires the view model provider chain, so each component instance has its own
     * SsoMfaViewModel factory provider. It shares the session and app parents with its siblings.
     */
    public static final class SsoMfaComponentImpl implements SsoMfaComponent {

        public SsoMfaViewModel_Factory ssoMfaViewModelProvider;

        public Provider<SsoMfaViewModel.Factory> factoryProvider;

        public SsoMfaComponentImpl(AppComponentImpl appComponentImpl,
                SessionComponentImpl sessionComponentImpl) {
            this.appComponentImpl = appComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;

            // initialize() reads appComponentImpl and sessionComponentImpl, so it has to stay
            // after both assignments. Called earlier, it would dereference null fields.
            initialize();
        }

        @SuppressWarnings("unchecked")
        public final void initialize() {
            // Providers are passed rather than instances. The SSO/MFA repository, metrics provider
            // and account info repository are therefore resolved only when a view model is built,
            // not when this component is constructed. The raw Provider casts are why unchecked
            // warnings are suppressed on this method.
            this.ssoMfaViewModelProvider = SsoMfaViewModel_Factory.create((Provider) sessionComponentImpl.ssoMfaRepositoryImplProvider, (Provider) appComponentImpl.metricsProviderImplProvider, (Provider) appComponentImpl.accountInfoRepositoryImplProvider);
            // ssoMfaViewModelFactory() returns whatever this provider yields, so this line must
            // assign it before that method is called.
            this.factoryProvider = SsoMfaViewModel_Factory_Impl.createFactoryProvider(ssoMfaViewModelProvider);
        }

        @Override
        public void inject(SsoMfaActivity activity) {
            injectSsoMfaActivity(activity);
        }

        @Override
        public void inject(SsoRoadBlockFragment fragment) {
            injectSsoRoadBlockFragment(fragment);
        }

        @Override
        public void inject(MfaOtpFragment fragment) {
            injectMfaOtpFragment(fragment);
        }

        @Override
        public SsoMfaViewModel.Factory ssoMfaViewModelFactory() {
            return factoryProvider.get();
        }

        public final SsoMfaActivity injectSsoMfaActivity(SsoMfaActivity instance) {
            // Members declared by BasicActivity and CytefenActivityBase are set here together
            // with SsoMfaActivity's own members. Each value is a separate get() on its provider.
            // Whether the activity shares an instance with other injected objects depends on how
            // that provider is scoped.
            BasicActivity_MembersInjector.injectAppSettingsProvider(instance, appComponentImpl.appSettingsProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAuthProvider(instance, appComponentImpl.authProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance, appComponentImpl.appIntentProviderImplProvider.get());
            // Permissions data comes from a method call on the app component rather than from a
            // provider field.
            CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance, AppComponentImpl._$$Nest$mpermissionsDataProvider(appComponentImpl));
            SsoMfaActivity_MembersInjector.injectSessionIntentProvider(instance, sessionComponentImpl.sessionIntentProviderImplProvider.get());
            SsoMfaActivity_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            return instance;
        }

        public final SsoRoadBlockFragment injectSsoRoadBlockFragment(SsoRoadBlockFragment instance) {
            // The two fragments need only the session intent provider and metrics. They do not
            // receive the base activity members injected into SsoMfaActivity.
            SsoRoadBlockFragment_MembersInjector.injectSessionIntentProvider(instance, sessionComponentImpl.sessionIntentProviderImplProvider.get());
            SsoRoadBlockFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            return instance;
        }

        public final MfaOtpFragment injectMfaOtpFragment(MfaOtpFragment instance) {
            MfaOtpFragment_MembersInjector.injectSessionIntentProvider(instance, sessionComponentImpl.sessionIntentProviderImplProvider.get());
            MfaOtpFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            return instance;
        }

        public final AppComponentImpl appComponentImpl;

        public final SessionComponentImpl sessionComponentImpl;

        /**
         * Always the same object as this.
         */
        public final SsoMfaComponentImpl ssoMfaComponentImpl = this;
    }

    /**
     * Bindings for one session. The provider fields are filled by the initialize steps in the
     * constructor. The methods below that are not backed by a field build a new instance on every
     * call.
     */
    public static final class SessionComponentImpl implements SessionComponent {

        public Provider<Retrofit> provideRetrofitProvider;

        public Provider<DashboardRemoteDataSourceImpl> dashboardRemoteDataSourceImplProvider;

        public Provider<DashboardLocalDataSourceImpl> dashboardLocalDataSourceImplProvider;

        public Provider<DashboardRepositoryImpl> dashboardRepositoryImplProvider;

        public Provider<IsDeviceOnlineUseCase> isDeviceOnlineUseCaseProvider;

        public Provider<ResolveDashboardViewModeUseCase> resolveDashboardViewModeUseCaseProvider;

        public Provider<ConversationsRepositoryImpl> conversationsRepositoryImplProvider;

        public Provider<SessionIntentProviderImpl> sessionIntentProviderImplProvider;

        public Provider<UserSettingsProviderImpl> userSettingsProviderImplProvider;

        public Provider<ContactsSearchRepositoryImpl> contactsSearchRepositoryImplProvider;

        public Provider<AppSwitcherControllerFactory> appSwitcherControllerFactoryProvider;

        public AppSwitcherController_Factory appSwitcherControllerProvider;

        public Provider<FormFieldsControllerFactory> formFieldsControllerFactoryProvider;

        public FormFieldsController_Factory formFieldsControllerProvider;

        public Provider<FormControllerFactory> formControllerFactoryProvider;

        public FormController_Factory formControllerProvider;

        public Provider<ImageMapRepositoryImpl> imageMapRepositoryImplProvider;

        public Provider<GridEventsConnectionProviderImpl> gridEventsConnectionProviderImplProvider;

        public Provider<IsOfflineEnabledUseCase> isOfflineEnabledUseCaseProvider;

        public Provider<GridCacheProviderImpl> gridCacheProviderImplProvider;

        public Provider<GridControllerFactory> gridControllerFactoryProvider;

        public GridController_Factory gridControllerProvider;

        public Provider<ImageDataRemoteDataSourceImpl> imageDataRemoteDataSourceImplProvider;

        public Provider<HomeRepositoryImpl> homeRepositoryImplProvider;

        public Provider<TemplatesRepositoryImpl> templatesRepositoryImplProvider;

        public Provider<RecentsRepositoryImpl> recentsRepositoryImplProvider;

        public Provider<WorkAppsRepositoryImpl> workAppsRepositoryImplProvider;

        public Provider<AccessRequestApiService> provideAccessRequestApiServiceProvider;

        public Provider<AccessRequestRepositoryImpl> accessRequestRepositoryImplProvider;

        public Provider<MobileViewControllerFactory> mobileViewControllerFactoryProvider;

        public MobileViewController_Factory mobileViewControllerProvider;

        public Provider<RowEditorControllerFactory> rowEditorControllerFactoryProvider;

        public Provider<SsoMfaRepositoryImpl> ssoMfaRepositoryImplProvider;

        public Provider<ExternalUrlControllerFactory> externalUrlControllerFactoryProvider;

        public ExternalUrlController_Factory externalUrlControllerProvider;

        public Provider<CollaborationApiService> provideCollaborationServiceProvider;

        public Provider<LicenseRequestProviderImpl> licenseRequestProviderImplProvider;

        public Provider<LicenseRequestControllerFactory> licenseRequestControllerFactoryProvider;

        public LicenseRequestController_Factory licenseRequestControllerProvider;

        public Provider<AddShareControllerFactory> addShareControllerFactoryProvider;

        public AddShareController_Factory addShareControllerProvider;

        public Provider<AttachmentMapRepositoryImpl> attachmentMapRepositoryImplProvider;

        public Provider<SearchHistoryRepositoryImpl> searchHistoryRepositoryImplProvider;

        public Provider<DashboardsApiService> provideDashboardApiServiceProvider;

        public Provider<NativeFormFactory> nativeFormFactoryProvider;

        public NativeForm_Factory nativeFormProvider;

        public Provider<ConversationsApiService> provideConversationsApiServiceProvider;

        public Provider<ConditionallyDisplayUpgradeScreenUseCaseFactory> conditionallyDisplayUpgradeScreenUseCaseFactoryProvider;

        public ConditionallyDisplayUpgradeScreenUseCase_Factory conditionallyDisplayUpgradeScreenUseCaseProvider;

        public Provider<GetEarliestDeprecationRuleUseCaseFactory> getEarliestDeprecationRuleUseCaseFactoryProvider;

        public GetEarliestDeprecationRuleUseCase_Factory getEarliestDeprecationRuleUseCaseProvider;

        public Provider<ContactsSearchApiService> provideContactsSearchApiServiceProvider;

        public Provider<WorkAppMetricService> provideWorkAppMetricServiceProvider;

        public Provider<WorkAppMetricReporterImpl> workAppMetricReporterImplProvider;

        public Provider<GetFormDataUseCase> getFormDataUseCaseProvider;

        public Provider<MakeItemAvailableOfflineUseCase> makeItemAvailableOfflineUseCaseProvider;

        public Provider<TemplatesApiService> provideTemplatesApiServiceProvider;

        public Provider<RecentsApiService> provideRecentsApiServiceProvider;

        public Provider<Retrofit> provideWorkAppsRetrofitProvider;

        public Provider<WorkAppApiService> provideWorkAppsApiServiceProvider;

        public Provider<Retrofit> provideWebRetrofitProvider;

        public Provider<SolutionsRepositoryImpl> solutionsRepositoryImplProvider;

        public Provider<ImageMapApiService> provideImageMapApiServiceProvider;

        public Provider<SolutionsApiService> provideSolutionsApiServiceProvider;

        public Provider<SyncSettingsIfStaleUseCase> syncSettingsIfStaleUseCaseProvider;

        public Provider<AttachmentMapApiService> provideAttachmentMapApiServiceProvider;

        public Provider<SsoMfaApiService> provideSsoMfaApiServiceProvider;

        public Provider<ApiClientProvider> provideApiClientProvider;

        public Provider<HomeApiService> provideHomeApiServiceProvider;

        public SessionComponentImpl(AppComponentImpl appComponentImpl,
                NetworkModule networkModuleParam,
                RepositoriesApiModule repositoriesApiModuleParam) {
            this.appComponentImpl = appComponentImpl;
            // Kept in fields because retrofit(), searchApiService() and accessRequestApiService()
            // read them after construction, not only during setup.
            this.networkModule = networkModuleParam;
            this.repositoriesApiModule = repositoriesApiModuleParam;

            // These three setup steps run only after appComponentImpl and both modules are
            // assigned. Anything they read from those fields is then already set. The order of the
            // three calls is kept as written.
            initialize(networkModuleParam, repositoriesApiModuleParam);
            initialize2(networkModuleParam, repositoriesApiModuleParam);
            initialize3(networkModuleParam, repositoriesApiModuleParam);
        }

        /**
         * No provider backs this use case. Every call returns a new one around whatever the
         * account info provider returns.
         */
        public final IsOfflineEnabledUseCase isOfflineEnabledUseCase() {
            return new IsOfflineEnabledUseCase(appComponentImpl.accountInfoRepositoryImplProvider.get());
        }

        public final IsDeviceOnlineUseCase isDeviceOnlineUseCase() {
            return new IsDeviceOnlineUseCase(appComponentImpl.networkStatusProviderImplProvider.get());
        }

        public final MakeItemAvailableOfflineUseCase makeItemAvailableOfflineUseCase() {
            // Mixes an app-level forms repository with session-level dashboard and home
            // repositories. Call it only after the session's initialize steps have assigned those
            // two providers.
            return new MakeItemAvailableOfflineUseCase(appComponentImpl.formsRepositoryImplProvider.get(), dashboardRepositoryImplProvider.get(), homeRepositoryImplProvider.get());
        }

        public final ResolveDashboardViewModeUseCase resolveDashboardViewModeUseCase() {
            // Needs the application context as well as the account and local settings
            // repositories. All three come from the app component.
            return new ResolveDashboardViewModeUseCase(appComponentImpl.accountInfoRepositoryImplProvider.get(), appComponentImpl.localSettingsRepositoryImplProvider.get(), appComponentImpl.applicationContext);
        }

        public final SearchHistoryRepositoryImpl searchHistoryRepositoryImpl() {
            // Returns a new repository on each call. Each one wraps what the app-level Room
            // database provider returns.
            return new SearchHistoryRepositoryImpl(appComponentImpl.provideCytefenRoomDatabaseProvider.get());
        }

        public final RowEditorControllerFactory rowEditorControllerFactory() {
            // Combines the app-level contacts repository with session-level contact search,
            // intents and user settings. A factory built here therefore belongs to this session
            // component.
            return new RowEditorControllerFactory(appComponentImpl.contactsRepositoryImplProvider.get(), contactsSearchRepositoryImplProvider.get(), sessionIntentProviderImplProvider.get(), userSettingsProviderImplProvider.get());
        }

        public final Retrofit retrofit() {
            // Each call builds a new ApiClient and a new Retrofit from networkModule. It does not
            // go through provideRetrofitProvider. As a result, every call to searchApiService() or
            // accessRequestApiService() works over its own Retrofit instance.
            return NetworkModule_ProvideRetrofitFactory.provideRetrofit(networkModule, NetworkModule_ProvideApiClientFactory.provideApiClient(networkModule));
        }

        public final SearchApiService searchApiService() {
            // The search service is created anew on every call, on a Retrofit that retrofit() also
            // builds just for this call.
            return RepositoriesApiModule_ProvideSearchApiServiceFactory.provideSearchApiService(repositoriesApiModule, retrofit());
        }

        public final SearchRepositoryImpl searchRepositoryImpl() {
            // searchApiService() is called inline, so each new SearchRepositoryImpl also gets its
            // own search service and Retrofit.
            return new SearchRepositoryImpl(appComponentImpl.metricsProviderImplProvider.get(), searchApiService(), appComponentImpl.accountInfoRepositoryImplProvider.get(), homeRepositoryImplProvider.get());
        }

        public final AccessRequestApiService accessRequestApiService() {
            // Like searchApiService(), this builds a new Retrofit for each service it returns.
            return RepositoriesApiModule_ProvideAccessRequestApiServiceFactory.provideAccessRequestApiService(repositoriesApiModule, retrofit());
        }

        public final AppComponentImpl appComponentImpl;

        public final NetworkModule networkModule;

        public final RepositoriesApiModule repositoriesApiModule;

        /**
         * Always the same object as this.
         */
        public final SessionComponentImpl sessionComponentImpl = this;

    }

    public static final class TemplateGalleryComponentFactory implements TemplateGalleryComponent.Factory {

        /**
         * Only stores the two parents. Nothing is built until create() is called.
         */
        public TemplateGalleryComponentFactory(AppComponentImpl appComponentImpl,
                SessionComponentImpl sessionComponentImpl) {
            this.appComponentImpl = appComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;
        }

        @Override
        public TemplateGalleryComponent create() {
            // Each create() returns a new gallery component. Only the app and session parents are
            // shared between the components it returns.
            return new TemplateGalleryComponentImpl(appComponentImpl, sessionComponentImpl);
        }

        public final AppComponentImpl appComponentImpl;

        public final SessionComponentImpl sessionComponentImpl;
    }

    public static final class SsoMfaComponentFactory implements SsoMfaComponent.Factory {

        /**
         * Only stores the two parents. Building is deferred to create().
         */
        public SsoMfaComponentFactory(AppComponentImpl appComponentImpl,
                SessionComponentImpl sessionComponentImpl) {
            this.appComponentImpl = appComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;
        }

        @Override
        public SsoMfaComponent create() {
            // Each create() runs the SsoMfaComponentImpl constructor and therefore its
            // initialize(). Every returned component gets a fresh view model factory provider over
            // the same parents.
            return new SsoMfaComponentImpl(appComponentImpl, sessionComponentImpl);
        }

        public final AppComponentImpl appComponentImpl;

        public final SessionComponentImpl sessionComponentImpl;
    }
}
