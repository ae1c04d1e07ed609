package com.cytefen.android.di;
import android.os.Bundle;
import com.cytefen.android.activity.dashboard.DashboardControllerFactory;
import com.cytefen.android.activity.dashboard.DashboardControllerFactory_Impl;
import com.cytefen.android.activity.dashboard.DashboardController_Factory;
import com.cytefen.android.activity.form.WebFormControllerFactory;
import com.cytefen.android.activity.form.WebFormControllerFactory_Impl;
import com.cytefen.android.activity.form.WebFormController_Factory;
import com.cytefen.android.activity.sheet.view.listaction.ListActionViewControllerFactory;
import com.cytefen.android.activity.sheet.view.listaction.ListActionViewControllerFactory_Impl;
import com.cytefen.android.activity.sheet.view.listaction.ListActionViewController_Factory;
import com.cytefen.android.activity.workapp.di.WorkAppPageComponent;
import com.cytefen.android.activity.workapp.di.WorkAppPageModule;
import com.cytefen.android.activity.workapp.di.WorkAppPageModule_DashboardCallFactoryFactory;
import com.cytefen.android.activity.workapp.di.WorkAppPageModule_DashboardObjectFactory;
import com.cytefen.android.activity.workapp.di.WorkAppPageModule_FormPublishKeyFactory;
import com.cytefen.android.activity.workapp.di.WorkAppPageModule_FormQueryStringFactory;
import com.cytefen.android.activity.workapp.di.WorkAppPageModule_ListActionViewConfigRepositoryFactory;
import com.cytefen.android.activity.workapp.di.WorkAppPageModule_MetricReporterFactory;
import com.cytefen.android.activity.workapp.di.WorkAppPageModule_MetricServiceFactory;
import com.cytefen.android.activity.workapp.di.WorkAppPageModule_ReportObjectFactory;
import com.cytefen.android.activity.workapp.di.WorkAppPageModule_SheetObjectFactory;
import com.cytefen.android.activity.workapp.di.WorkAppPageModule_SheetObjectForListActionViewFactory;
import com.cytefen.android.activity.workapp.pages.EmptyStateControllerFactory;
import com.cytefen.android.activity.workapp.pages.EmptyStateControllerFactory_Impl;
import com.cytefen.android.activity.workapp.pages.EmptyStateController_Factory;
import com.cytefen.android.activity.workapp.pages.UnsupportedPageControllerFactory;
import com.cytefen.android.activity.workapp.pages.UnsupportedPageControllerFactory_Impl;
import com.cytefen.android.activity.workapp.pages.UnsupportedPageController_Factory;
import com.cytefen.android.activity.workapp.pages.WorkAppDashboardPage;
import com.cytefen.android.activity.workapp.pages.WorkAppDashboardPage_Factory;
import com.cytefen.android.activity.workapp.pages.WorkAppEmptyPage;
import com.cytefen.android.activity.workapp.pages.WorkAppEmptyPage_Factory;
import com.cytefen.android.activity.workapp.pages.WorkAppGridController;
import com.cytefen.android.activity.workapp.pages.WorkAppGridController_Factory;
import com.cytefen.android.activity.workapp.pages.WorkAppGridController_WorkAppGridControllerFactory_Impl;
import com.cytefen.android.activity.workapp.pages.WorkAppListActionViewPage;
import com.cytefen.android.activity.workapp.pages.WorkAppListActionViewPage_Factory;
import com.cytefen.android.activity.workapp.pages.WorkAppReportPage;
import com.cytefen.android.activity.workapp.pages.WorkAppReportPage_Factory;
import com.cytefen.android.activity.workapp.pages.WorkAppSheetPage;
import com.cytefen.android.activity.workapp.pages.WorkAppSheetPage_Factory;
import com.cytefen.android.activity.workapp.portfolio.PortfolioProjectsControllerFactory;
import com.cytefen.android.activity.workapp.portfolio.PortfolioProjectsControllerFactory_Impl;
import com.cytefen.android.activity.workapp.portfolio.PortfolioProjectsController_Factory;
import com.cytefen.android.apiclientprovider.dto.WorkAppData;
import com.cytefen.android.apiclientprovider.service.WorkAppMetricService;
import com.cytefen.android.domain.workapp.IsUnproxiedSheetsApiEnabledUseCase;
import com.cytefen.android.domain.workapp.IsUnproxiedSheetsApiEnabledUseCase_Factory;
import com.cytefen.android.home.di.WorkAppsSearchComponent;
import com.cytefen.android.home.di.WorkAppsSearchModule;
import com.cytefen.android.home.di.WorkAppsSearchModule_ProvideFactory;
import com.cytefen.android.home.search.SearchFragment;
import com.cytefen.android.home.search.SearchFragment_MembersInjector;
import com.cytefen.android.home.search.SearchViewModel;
import com.cytefen.android.metrics.WorkAppMetricReporter;
import com.cytefen.android.model.Dashboard;
import com.cytefen.android.model.DashboardCallFactory;
import com.cytefen.android.model.ReportGrid;
import com.cytefen.android.model.SheetGrid;
import com.cytefen.android.repositories.listactionview.ListActionViewRepository;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Entry point for building the application graph. Each nested component keeps references to its
 * parent components and reads their providers directly, so a child never outlives the parents that
 * created it.
 */
public final class DaggerAppComponent {

    /**
     * Returns a new factory on every call; nothing is cached here, so each factory builds an
     * independent graph.
     */
    public static AppComponent.Factory factory() {
        return new Factory();
    }

    /**
     * Collects the three per-search values before building a search component. A new
     * WorkAppsSearchModule is created for each build, so module state is never shared between two
     * search components.
     */
    public static final class WorkAppsSearchComponentBuilder extends WorkAppsSearchComponent.Builder {
        public final AppComponentImpl appComponentImpl;

        public final SessionComponentImpl sessionComponentImpl;

        public final HomeComponentImpl homeComponentImpl;

        public WorkAppData.Manifest bindManifest;

        public WorkAppData.Page bindPage;

        public WorkAppData.Persona bindPersona;

        public WorkAppsSearchComponentBuilder(AppComponentImpl appComponentImpl,
                SessionComponentImpl sessionComponentImpl, HomeComponentImpl homeComponentImpl) {
            this.appComponentImpl = appComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;
            this.homeComponentImpl = homeComponentImpl;
        }

        @Override
        public WorkAppsSearchComponentBuilder bindManifest(WorkAppData.Manifest manifest) {
            // Rejects null immediately with a NullPointerException, so a missing manifest shows up
            // at the bind call rather than later in the graph.
            this.bindManifest = Preconditions.<WorkAppData.Manifest>checkNotNull(manifest);
            return this;
        }

        @Override
        public WorkAppsSearchComponentBuilder bindPage(WorkAppData.Page page) {
            this.bindPage = Preconditions.<WorkAppData.Page>checkNotNull(page);
            return this;
        }

        @Override
        public WorkAppsSearchComponentBuilder bindPersona(WorkAppData.Persona persona) {
            this.bindPersona = Preconditions.<WorkAppData.Persona>checkNotNull(persona);
            return this;
        }

        /**
         * Fails with an IllegalStateException if any of manifest, page or persona was never bound;
         * all three are required and none has a default.
         */
        @Override
        public WorkAppsSearchComponent build() {
            Preconditions.checkBuilderRequirement(bindManifest, WorkAppData.Manifest.class);
            Preconditions.checkBuilderRequirement(bindPage, WorkAppData.Page.class);
            Preconditions.checkBuilderRequirement(bindPersona, WorkAppData.Persona.class);
            return new WorkAppsSearchComponentImpl(appComponentImpl, sessionComponentImpl, homeComponentImpl, new WorkAppsSearchModule(), bindManifest, bindPage, bindPersona);
        }
    }

    public static final class WorkAppsSearchComponentImpl implements WorkAppsSearchComponent {
        public final WorkAppsSearchModule workAppsSearchModule;

        public final AppComponentImpl appComponentImpl;

        public final SessionComponentImpl sessionComponentImpl;

        public final HomeComponentImpl homeComponentImpl;

        /**
         * Self reference kept alongside the parent references so that nested code can reach this
         * component the same way it reaches its parents.
         */
        public final WorkAppsSearchComponentImpl workAppsSearchComponentImpl = this;

        public final WorkAppData.Manifest bindManifest;

        public final WorkAppData.Page bindPage;

        public final WorkAppData.Persona bindPersona;

        public WorkAppsSearchComponentImpl(AppComponentImpl appComponentImpl,
                SessionComponentImpl sessionComponentImpl, HomeComponentImpl homeComponentImpl,
                WorkAppsSearchModule workAppsSearchModuleParam,
                WorkAppData.Manifest bindManifestParam, WorkAppData.Page bindPageParam,
                WorkAppData.Persona bindPersonaParam) {
            this.workAppsSearchModule = workAppsSearchModuleParam;
            this.appComponentImpl = appComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;
            this.homeComponentImpl = homeComponentImpl;
            this.bindManifest = bindManifestParam;
            this.bindPage = bindPageParam;
            this.bindPersona = bindPersonaParam;
        }

        /**
         * Builds a new view model on every call, with no caching. It calls provideApiClient on the
         * network module directly instead of going through a scoped provider.
         */
        public final SearchViewModel searchViewModel() {
            return WorkAppsSearchModule_ProvideFactory.provide(workAppsSearchModule, SessionComponentImpl._$$Nest$msearchHistoryRepositoryImpl(sessionComponentImpl), appComponentImpl.metricsProviderImplProvider.get(), appComponentImpl.accountInfoRepositoryImplProvider.get(), sessionComponentImpl.homeRepositoryImplProvider.get(), bindManifest, bindPage, bindPersona, NetworkModule_ProvideApiClientFactory.provideApiClient(sessionComponentImpl.networkModule));
        }

        @Override
        public void inject(SearchFragment searchFragment) {
            injectSearchFragment(searchFragment);
        }

        /**
         * Each call asks searchViewModel() once, so every injected fragment gets its own view
         * model. The other members come from the parent components' providers and are shared as
         * far as those providers are scoped.
         */
        public final SearchFragment injectSearchFragment(SearchFragment instance) {
            SearchFragment_MembersInjector.injectSearchViewModel(instance, searchViewModel());
            SearchFragment_MembersInjector.injectAccountInfoRepository(instance, appComponentImpl.accountInfoRepositoryImplProvider.get());
            SearchFragment_MembersInjector.injectAttachmentMapRepository(instance, sessionComponentImpl.attachmentMapRepositoryImplProvider.get());
            SearchFragment_MembersInjector.injectSearchHistoryRepository(instance, SessionComponentImpl._$$Nest$msearchHistoryRepositoryImpl(sessionComponentImpl));
            SearchFragment_MembersInjector.injectGridCacheProvider(instance, sessionComponentImpl.gridCacheProviderImplProvider.get());
            SearchFragment_MembersInjector.injectHomeRepository(instance, sessionComponentImpl.homeRepositoryImplProvider.get());
            SearchFragment_MembersInjector.injectOverrideProvider(instance, appComponentImpl.overrideProviderImplProvider.get());
            SearchFragment_MembersInjector.injectSessionIntentProvider(instance, sessionComponentImpl.sessionIntentProviderImplProvider.get());
            SearchFragment_MembersInjector.injectLicenseRequestProvider(instance, sessionComponentImpl.licenseRequestProviderImplProvider.get());
            SearchFragment_MembersInjector.injectEnvironmentSettingsProvider(instance, SingletonProviderModule_ProvideEnvironmentSettingsProviderFactory.provideEnvironmentSettingsProvider(appComponentImpl.singletonProviderModule));
            SearchFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            return instance;
        }
    }

    /**
     * Graph for a single work app page. Page, persona, saved state and preview flag are fixed at
     * construction. Every DoubleCheck provider below therefore yields at most one instance for the
     * lifetime of this component.
     */
    public static final class WorkAppPageComponentImpl implements WorkAppPageComponent {
        public final AppComponentImpl appComponentImpl;

        public final SessionComponentImpl sessionComponentImpl;

        public final WorkAppComponentImpl workAppComponentImpl;

        public final WorkAppPageComponentImpl workAppPageComponentImpl = this;

        public final WorkAppData.Page page;

        public final WorkAppData.Persona persona;

        public final Bundle savedState;

        public final Boolean isPreview;

        public Provider<WorkAppMetricService> metricServiceProvider;

        public Provider<WorkAppData.Page> pageProvider;

        public Provider<WorkAppData.Persona> personaProvider;

        public Provider<WorkAppMetricReporter> metricReporterProvider;

        public DashboardController_Factory dashboardControllerProvider;

        public Provider<DashboardControllerFactory> dashboardControllerFactoryProvider;

        public Provider<DashboardCallFactory> dashboardCallFactoryProvider;

        public Provider<Dashboard> dashboardObjectProvider;

        public Provider<IsUnproxiedSheetsApiEnabledUseCase> isUnproxiedSheetsApiEnabledUseCaseProvider;

        public ListActionViewController_Factory listActionViewControllerProvider;

        public Provider<ListActionViewControllerFactory> listActionViewControllerFactoryProvider;

        public WorkAppGridController_Factory workAppGridControllerProvider;

        public Provider<WorkAppGridController.WorkAppGridControllerFactory> workAppGridControllerFactoryProvider;

        public Provider<Bundle> savedStateProvider;

        public Provider<SheetGrid> sheetObjectProvider;

        public Provider<ReportGrid> reportObjectProvider;

        public Provider<Boolean> isPreviewProvider;

        public Provider<SheetGrid> sheetObjectForListActionViewProvider;

        public Provider<ListActionViewRepository> listActionViewConfigRepositoryProvider;

        public EmptyStateController_Factory emptyStateControllerProvider;

        public Provider<EmptyStateControllerFactory> emptyStateControllerFactoryProvider;

        public UnsupportedPageController_Factory unsupportedPageControllerProvider;

        public Provider<UnsupportedPageControllerFactory> unsupportedPageControllerFactoryProvider;

        public WebFormController_Factory webFormControllerProvider;

        public Provider<WebFormControllerFactory> webFormControllerFactoryProvider;

        public Provider<String> formPublishKeyProvider;

        public Provider<String> formQueryStringProvider;

        public PortfolioProjectsController_Factory portfolioProjectsControllerProvider;

        public Provider<PortfolioProjectsControllerFactory> portfolioProjectsControllerFactoryProvider;

        public WorkAppPageComponentImpl(AppComponentImpl appComponentImpl,
                SessionComponentImpl sessionComponentImpl, WorkAppComponentImpl workAppComponentImpl,
                WorkAppPageModule workAppPageModuleParam, WorkAppData.Page bindPage,
                WorkAppData.Persona bindPersona, Bundle bindSavedState, Boolean bindIsPreview) {
            this.appComponentImpl = appComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;
            this.workAppComponentImpl = workAppComponentImpl;
            this.savedState = bindSavedState;
            this.page = bindPage;
            this.persona = bindPersona;
            this.isPreview = bindIsPreview;
            // initialize must run before initialize2. initialize2 reads pageProvider and
            // isPreviewProvider, which only initialize assigns. If the order is swapped, null
            // providers are captured into the form and portfolio factories.
            initialize(workAppPageModuleParam, bindPage, bindPersona, bindSavedState, bindIsPreview);
            initialize2(workAppPageModuleParam, bindPage, bindPersona, bindSavedState, bindIsPreview);
        }

        /**
         * Unchecked because several parent providers are passed as raw Provider to factories that
         * expect the interface type rather than the implementation type.
         */
        @SuppressWarnings("unchecked")
        public final void initialize(final WorkAppPageModule workAppPageModuleParam,
                final WorkAppData.Page bindPage, final WorkAppData.Persona bindPersona,
                final Bundle bindSavedState, final Boolean bindIsPreview) {
            // InstanceFactory.create rejects null, so a null page or persona makes the constructor
            // throw here. Both must be assigned before any factory below captures them.
            this.pageProvider = InstanceFactory.create(bindPage);
            this.personaProvider = InstanceFactory.create(bindPersona);
            // Each create call stores the provider references it is given. Every provider used as
            // an argument must already be assigned above at that point, or the factory keeps a
            // null.
            this.metricServiceProvider = DoubleCheck.provider(WorkAppPageModule_MetricServiceFactory.create(workAppPageModuleParam, workAppComponentImpl.manifestProvider, pageProvider, personaProvider, sessionComponentImpl.provideApiClientProvider));
            // Depends on metricServiceProvider from the previous line. Both are wrapped in
            // DoubleCheck, so the reporter and the service are each created once per page
            // component.
            this.metricReporterProvider = DoubleCheck.provider(WorkAppPageModule_MetricReporterFactory.create(workAppPageModuleParam, metricServiceProvider));
            // Left unscoped: the assisted factory built from it creates a new DashboardController
            // on every request.
            this.dashboardControllerProvider = DashboardController_Factory.create((Provider) sessionComponentImpl.sessionIntentProviderImplProvider, (Provider) sessionComponentImpl.homeRepositoryImplProvider, appComponentImpl.provideEnvironmentSettingsProvider, sessionComponentImpl.isOfflineEnabledUseCaseProvider, sessionComponentImpl.isDeviceOnlineUseCaseProvider, sessionComponentImpl.makeItemAvailableOfflineUseCaseProvider, sessionComponentImpl.resolveDashboardViewModeUseCaseProvider, (Provider) appComponentImpl.metricsProviderImplProvider);
            this.dashboardControllerFactoryProvider = DashboardControllerFactory_Impl.createFactoryProvider(dashboardControllerProvider);
            this.dashboardCallFactoryProvider = DoubleCheck.provider(WorkAppPageModule_DashboardCallFactoryFactory.create(workAppPageModuleParam, workAppComponentImpl.sessionProvider, workAppComponentImpl.manifestProvider, pageProvider, personaProvider));
            // Uses dashboardCallFactoryProvider from the previous line, so that assignment must
            // stay ahead of this one.
            this.dashboardObjectProvider = DoubleCheck.provider(WorkAppPageModule_DashboardObjectFactory.create(workAppPageModuleParam, workAppComponentImpl.sessionProvider, (Provider) appComponentImpl.localSettingsRepositoryImplProvider, pageProvider, dashboardCallFactoryProvider));
            // Unscoped: each consumer gets a new use case instance. This provider is shared by the
            // grid controller and sheet object factories below, so it has to be assigned before
            // either of them.
            this.isUnproxiedSheetsApiEnabledUseCaseProvider = IsUnproxiedSheetsApiEnabledUseCase_Factory.create((Provider) appComponentImpl.accountInfoRepositoryImplProvider);
            this.listActionViewControllerProvider = ListActionViewController_Factory.create((Provider) sessionComponentImpl.userSettingsProviderImplProvider, (Provider) appComponentImpl.contactsRepositoryImplProvider, (Provider) sessionComponentImpl.contactsSearchRepositoryImplProvider);
            this.listActionViewControllerFactoryProvider = ListActionViewControllerFactory_Impl.createFactoryProvider(listActionViewControllerProvider);
            // The grid controller factory captures listActionViewControllerFactoryProvider and
            // isUnproxiedSheetsApiEnabledUseCaseProvider. Both are assigned above and must stay
            // above this line.
            this.workAppGridControllerProvider = WorkAppGridController_Factory.create(workAppComponentImpl.sessionProvider, (Provider) appComponentImpl.localSettingsRepositoryImplProvider, (Provider) sessionComponentImpl.homeRepositoryImplProvider, appComponentImpl.provideEnvironmentSettingsProvider, (Provider) appComponentImpl.asyncConversationsRepositoryImplProvider, (Provider) sessionComponentImpl.searchHistoryRepositoryImplProvider, workAppComponentImpl.startingIntentProvider, isUnproxiedSheetsApiEnabledUseCaseProvider, sessionComponentImpl.gridControllerFactoryProvider, sessionComponentImpl.licenseRequestControllerFactoryProvider, sessionComponentImpl.mobileViewControllerFactoryProvider, listActionViewControllerFactoryProvider, sessionComponentImpl.rowEditorControllerFactoryProvider, appComponentImpl.providessSharedPrefsProvider, (Provider) appComponentImpl.accountInfoRepositoryImplProvider, (Provider) sessionComponentImpl.sessionIntentProviderImplProvider);
            this.workAppGridControllerFactoryProvider = WorkAppGridController_WorkAppGridControllerFactory_Impl.createFactoryProvider(workAppGridControllerProvider);
            // Saved state is the only bound value allowed to be null, for example on a first
            // launch with no saved Bundle, so it uses createNullable. page, persona and isPreview
            // use create, which throws on null.
            this.savedStateProvider = InstanceFactory.createNullable(bindSavedState);
            // Sheet and report objects share the session, manifest, page and persona providers.
            // Each is created once per page component, on its first get(), not at construction.
            this.sheetObjectProvider = DoubleCheck.provider(WorkAppPageModule_SheetObjectFactory.create(workAppPageModuleParam, workAppComponentImpl.sessionProvider, (Provider) appComponentImpl.localSettingsRepositoryImplProvider, isUnproxiedSheetsApiEnabledUseCaseProvider, workAppComponentImpl.manifestProvider, pageProvider, personaProvider, savedStateProvider, (Provider) appComponentImpl.sheetEngineProviderImplProvider));
            this.reportObjectProvider = DoubleCheck.provider(WorkAppPageModule_ReportObjectFactory.create(workAppPageModuleParam, workAppComponentImpl.sessionProvider, (Provider) appComponentImpl.localSettingsRepositoryImplProvider, workAppComponentImpl.manifestProvider, pageProvider, personaProvider, savedStateProvider, (Provider) appComponentImpl.sheetEngineProviderImplProvider));
            // A null Boolean for isPreview throws here, so callers must pass an explicit true or
            // false.
            this.isPreviewProvider = InstanceFactory.create(bindIsPreview);
            // A separate scoped SheetGrid used only for the list action view, keyed on the preview
            // flag instead of saved state. It is distinct from sheetObjectProvider, so a page can
            // hold two SheetGrid instances.
            this.sheetObjectForListActionViewProvider = DoubleCheck.provider(WorkAppPageModule_SheetObjectForListActionViewFactory.create(workAppPageModuleParam, workAppComponentImpl.sessionProvider, (Provider) appComponentImpl.localSettingsRepositoryImplProvider, workAppComponentImpl.manifestProvider, pageProvider, personaProvider, isPreviewProvider, (Provider) appComponentImpl.sheetEngineProviderImplProvider));
            this.listActionViewConfigRepositoryProvider = DoubleCheck.provider(WorkAppPageModule_ListActionViewConfigRepositoryFactory.create(workAppPageModuleParam, workAppComponentImpl.sessionProvider, workAppComponentImpl.manifestProvider, pageProvider, personaProvider));
            // Empty state and unsupported page controllers have no dependencies, so their
            // factories take no arguments.
            this.emptyStateControllerProvider = EmptyStateController_Factory.create();
            this.emptyStateControllerFactoryProvider = EmptyStateControllerFactory_Impl.createFactoryProvider(emptyStateControllerProvider);
            this.unsupportedPageControllerProvider = UnsupportedPageController_Factory.create();
            this.unsupportedPageControllerFactoryProvider = UnsupportedPageControllerFactory_Impl.createFactoryProvider(unsupportedPageControllerProvider);
            this.webFormControllerProvider = WebFormController_Factory.create(workAppComponentImpl.sessionProvider, (Provider) sessionComponentImpl.homeRepositoryImplProvider);
            this.webFormControllerFactoryProvider = WebFormControllerFactory_Impl.createFactoryProvider(webFormControllerProvider);
        }

        /**
         * Continues initialize. Every provider assigned here must only depend on providers that
         * initialize has already set.
         */
        @SuppressWarnings("unchecked")
        public final void initialize2(final WorkAppPageModule workAppPageModuleParam,
                final WorkAppData.Page bindPage, final WorkAppData.Persona bindPersona,
                final Bundle bindSavedState, final Boolean bindIsPreview) {
            // Publish key and query string are both derived from the page alone and memoized, so
            // each is computed at most once per page component.
            this.formPublishKeyProvider = DoubleCheck.provider(WorkAppPageModule_FormPublishKeyFactory.create(workAppPageModuleParam, pageProvider));
            this.formQueryStringProvider = DoubleCheck.provider(WorkAppPageModule_FormQueryStringFactory.create(workAppPageModuleParam, pageProvider));
            // Needs isPreviewProvider from initialize. This is the reason for the fixed call order
            // in the constructor.
            this.portfolioProjectsControllerProvider = PortfolioProjectsController_Factory.create(isPreviewProvider, workAppComponentImpl.sessionProvider, (Provider) sessionComponentImpl.workAppsRepositoryImplProvider, (Provider) appComponentImpl.localSettingsRepositoryImplProvider, (Provider) sessionComponentImpl.sessionIntentProviderImplProvider, (Provider) appComponentImpl.metricsProviderImplProvider);
            this.portfolioProjectsControllerFactoryProvider = PortfolioProjectsControllerFactory_Impl.createFactoryProvider(portfolioProjectsControllerProvider);
        }

        /**
         * Every call returns a new page whose members are injected right after construction. Pages
         * themselves are not cached by this component, but they share its scoped providers.
         */
        @Override
        public WorkAppDashboardPage newDashboardPage() {
            return injectWorkAppDashboardPage(WorkAppDashboardPage_Factory.newInstance());
        }

        @Override
        public WorkAppSheetPage newSheetPage() {
            // Repeated calls give distinct page objects that receive the same scoped SheetGrid,
            // since sheetObjectProvider is memoized.
            return injectWorkAppSheetPage(WorkAppSheetPage_Factory.newInstance());
        }

        @Override
        public WorkAppReportPage newReportPage() {
            return injectWorkAppReportPage(WorkAppReportPage_Factory.newInstance());
        }

        @Override
        public WorkAppListActionViewPage newListActionViewPage() {
            return injectWorkAppListActionViewPage(WorkAppListActionViewPage_Factory.newInstance());
        }

        @Override
        public WorkAppEmptyPage newEmptyPage() {
            return injectWorkAppEmptyPage(WorkAppEmptyPage_Factory.newInstance());
        }
    }
}
