package com.cytefen.android.di;
import com.cytefen.android.domain.cancelaccount.IsAccountCancellableUseCase;
import com.cytefen.android.domain.form.GetDraftUpdatedAtTimestampUseCase;
import com.cytefen.android.domain.form.GetDraftUpdatedAtTimestampUseCase_Factory;
import com.cytefen.android.domain.home.AdminsHaveOwnerPermissionsUseCase;
import com.cytefen.android.domain.home.AdminsHaveOwnerPermissionsUseCase_Factory;
import com.cytefen.android.domain.home.GetCytefenItemHomeOptionsUseCase;
import com.cytefen.android.domain.home.GetCytefenItemHomeOptionsUseCase_Factory;
import com.cytefen.android.domain.home.GetCytefenItemHomeOptionsUseCase_Factory_Impl;
import com.cytefen.android.domain.home.HasPendingItemsUseCase;
import com.cytefen.android.domain.home.IsUserFreeOrCancelledUseCase;
import com.cytefen.android.domain.home.IsUserFreeOrCancelledUseCase_Factory;
import com.cytefen.android.home.HomeActivity;
import com.cytefen.android.home.HomeActivityViewModel;
import com.cytefen.android.home.HomeActivityViewModel_Factory;
import com.cytefen.android.home.HomeActivityViewModel_Factory_Impl;
import com.cytefen.android.home.StartFragment;
import com.cytefen.android.home.browse.BrowseFragment;
import com.cytefen.android.home.browse.CollectionViewModel;
import com.cytefen.android.home.browse.CollectionViewModel_Factory;
import com.cytefen.android.home.browse.CollectionViewModel_Factory_Impl;
import com.cytefen.android.home.browse.SheetsViewModel;
import com.cytefen.android.home.browse.SheetsViewModel_Factory;
import com.cytefen.android.home.browse.SheetsViewModel_Factory_Impl;
import com.cytefen.android.home.browse.SubfolderViewModel;
import com.cytefen.android.home.browse.SubfolderViewModel_Factory;
import com.cytefen.android.home.browse.SubfolderViewModel_Factory_Impl;
import com.cytefen.android.home.browse.WorkspacesViewModel;
import com.cytefen.android.home.browse.WorkspacesViewModel_Factory;
import com.cytefen.android.home.browse.WorkspacesViewModel_Factory_Impl;
import com.cytefen.android.home.common.HomeFragmentBase;
import com.cytefen.android.home.di.HomeApiModule;
import com.cytefen.android.home.di.HomeApiModule_ProvideLicenseApiServiceFactory;
import com.cytefen.android.home.di.HomeComponent;
import com.cytefen.android.home.di.InSheetSearchComponent;
import com.cytefen.android.home.di.InSheetSearchModule;
import com.cytefen.android.home.di.InSheetSearchModule_ProvideFactory;
import com.cytefen.android.home.home.FavoritesViewModel;
import com.cytefen.android.home.home.FavoritesViewModel_Factory;
import com.cytefen.android.home.home.FavoritesViewModel_Factory_Impl;
import com.cytefen.android.home.home.HomeFragment;
import com.cytefen.android.home.home.HomeViewModel;
import com.cytefen.android.home.home.HomeViewModel_Factory;
import com.cytefen.android.home.home.HomeViewModel_Factory_Impl;
import com.cytefen.android.home.home.OfflineViewModel;
import com.cytefen.android.home.home.OfflineViewModel_Factory;
import com.cytefen.android.home.home.OfflineViewModel_Factory_Impl;
import com.cytefen.android.home.home.RecentsViewModel;
import com.cytefen.android.home.home.RecentsViewModel_Factory;
import com.cytefen.android.home.home.RecentsViewModel_Factory_Impl;
import com.cytefen.android.home.network.LicenseApiService;
import com.cytefen.android.home.notifications.NotificationsListFragment;
import com.cytefen.android.home.notifications.NotificationsListViewModel;
import com.cytefen.android.home.notifications.NotificationsListViewModel_Factory;
import com.cytefen.android.home.notifications.NotificationsListViewModel_Factory_Impl;
import com.cytefen.android.home.search.SearchFragment;
import com.cytefen.android.home.search.SearchFragment_MembersInjector;
import com.cytefen.android.home.search.SearchViewModel;
import com.cytefen.android.home.workapps.WorkAppsGalleryViewModel;
import com.cytefen.android.home.workapps.WorkAppsGalleryViewModel_Factory;
import com.cytefen.android.home.workapps.WorkAppsGalleryViewModel_Factory_Impl;
import com.cytefen.android.onboarding.OnboardingIntroFragment;
import com.cytefen.android.onboarding.OnboardingIntroFragment_MembersInjector;
import com.cytefen.android.onboarding.di.OnboardingComponent;
import dagger.internal.Provider;

/**
 * Holds the component implementations, each of which keeps explicit references to its parent
 * components.
 */
public final class DaggerAppComponent {

  /**
   * Onboarding subcomponent. It holds only its app and session parents and no providers of its
   * own, so every dependency it injects comes from those parents.
   */
  public static final class OnboardingComponentImpl implements OnboardingComponent {
    public final AppComponentImpl appComponentImpl;

    public final SessionComponentImpl sessionComponentImpl;

    public OnboardingComponentImpl(AppComponentImpl appComponentImpl,
        SessionComponentImpl sessionComponentImpl) {
      this.appComponentImpl = appComponentImpl;
      this.sessionComponentImpl = sessionComponentImpl;
    }

    /**
     * Sets the metrics provider and session intent provider on the passed fragment and returns
     * that same instance. The intent provider comes from the session, so injection needs a live
     * session component.
     */
    public final OnboardingIntroFragment injectOnboardingIntroFragment(
        OnboardingIntroFragment instance) {
      OnboardingIntroFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
      OnboardingIntroFragment_MembersInjector.injectSessionIntentProvider(instance, sessionComponentImpl.sessionIntentProviderImplProvider.get());
      return instance;
    }

    /**
     * Injection happens in place on the instance, so the returned reference is not needed here.
     */
    @Override
    public void inject(OnboardingIntroFragment instance) {
      injectOnboardingIntroFragment(instance);
    }
  }

  /**
   * Factory for the onboarding subcomponent, bound to one app and session pair at construction.
   */
  public static final class OnboardingComponentFactory implements OnboardingComponent.Factory {
    public final AppComponentImpl appComponentImpl;

    public final SessionComponentImpl sessionComponentImpl;

    public OnboardingComponentFactory(AppComponentImpl appComponentImpl,
        SessionComponentImpl sessionComponentImpl) {
      this.appComponentImpl = appComponentImpl;
      this.sessionComponentImpl = sessionComponentImpl;
    }

    @Override
    public OnboardingComponent create() {
      // Every create() returns a new onboarding component. All of them share the app and session
      // components held by this factory.
      return new OnboardingComponentImpl(appComponentImpl, sessionComponentImpl);
    }
  }

  /**
   * In-sheet search subcomponent, created under a home component. It resolves search dependencies
   * from the session and app components it holds.
   */
  public static final class InSheetSearchComponentImpl implements InSheetSearchComponent {
    /**
     * A self-reference kept alongside the parent references. It is always this exact object.
     */
    public final InSheetSearchComponentImpl inSheetSearchComponentImpl = this;

    public final AppComponentImpl appComponentImpl;

    public final SessionComponentImpl sessionComponentImpl;

    public final HomeComponentImpl homeComponentImpl;

    public final InSheetSearchModule inSheetSearchModule;

    public InSheetSearchComponentImpl(AppComponentImpl appComponentImpl,
        SessionComponentImpl sessionComponentImpl, HomeComponentImpl homeComponentImpl) {
      this.appComponentImpl = appComponentImpl;
      this.sessionComponentImpl = sessionComponentImpl;
      this.homeComponentImpl = homeComponentImpl;
      // Each in-sheet search component owns its own module instance, so searchViewModel() always
      // calls the same module for this component.
      this.inSheetSearchModule = new InSheetSearchModule();
    }

    /**
     * Each call builds a fresh SearchViewModel through the module, so every SearchFragment
     * injection gets its own view model. The repositories and metrics provider come from the
     * session and app components.
     */
    public final SearchViewModel searchViewModel() {
      return InSheetSearchModule_ProvideFactory.provide(inSheetSearchModule, SessionComponentImpl._$$Nest$msearchHistoryRepositoryImpl(sessionComponentImpl), SessionComponentImpl._$$Nest$msearchRepositoryImpl(sessionComponentImpl), appComponentImpl.metricsProviderImplProvider.get());
    }

    /**
     * Delegates to injectSearchFragment, which fills the fragment's fields in place.
     */
    @Override
    public void inject(SearchFragment instance) {
      injectSearchFragment(instance);
    }

    /**
     * Fields are set in place on the given fragment, and the same instance is returned. Each get()
     * runs at injection time, so the values reflect whatever the providers hold at that moment.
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
      // The environment settings provider is taken straight from the module method on
      // appComponentImpl.singletonProviderModule rather than through a Provider field.
      SearchFragment_MembersInjector.injectEnvironmentSettingsProvider(instance, SingletonProviderModule_ProvideEnvironmentSettingsProviderFactory.provideEnvironmentSettingsProvider(appComponentImpl.singletonProviderModule));
      SearchFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
      return instance;
    }
  }

  /**
   * Home subcomponent. It wires one assisted factory provider per home screen view model from
   * app-level and session-level providers.
   */
  public static final class HomeComponentImpl implements HomeComponent {
    /**
     * These provider fields are not final because initialize() and initialize2() assign them after
     * construction. They stay null until the constructor has returned.
     */
    public Provider<AdminsHaveOwnerPermissionsUseCase> adminsHaveOwnerPermissionsUseCaseProvider;

    public CollectionViewModel_Factory collectionViewModelProvider;

    public Provider<GetCytefenItemHomeOptionsUseCase.Factory> factoryProvider;

    public Provider<WorkAppsGalleryViewModel.Factory> factoryProvider10;

    public Provider<WorkspacesViewModel.Factory> factoryProvider11;

    public Provider<CollectionViewModel.Factory> factoryProvider12;

    public Provider<FavoritesViewModel.Factory> factoryProvider2;

    public Provider<HomeActivityViewModel.Factory> factoryProvider3;

    public Provider<HomeViewModel.Factory> factoryProvider4;

    public Provider<NotificationsListViewModel.Factory> factoryProvider5;

    public Provider<OfflineViewModel.Factory> factoryProvider6;

    public Provider<RecentsViewModel.Factory> factoryProvider7;

    public Provider<SheetsViewModel.Factory> factoryProvider8;

    public Provider<SubfolderViewModel.Factory> factoryProvider9;

    public FavoritesViewModel_Factory favoritesViewModelProvider;

    public Provider<GetDraftUpdatedAtTimestampUseCase> getDraftUpdatedAtTimestampUseCaseProvider;

    public GetCytefenItemHomeOptionsUseCase_Factory getCytefenItemHomeOptionsUseCaseProvider;

    public HomeActivityViewModel_Factory homeActivityViewModelProvider;

    public HomeViewModel_Factory homeViewModelProvider;

    public Provider<IsUserFreeOrCancelledUseCase> isUserFreeOrCancelledUseCaseProvider;

    public NotificationsListViewModel_Factory notificationsListViewModelProvider;

    public OfflineViewModel_Factory offlineViewModelProvider;

    public Provider<LicenseApiService> provideLicenseApiServiceProvider;

    public RecentsViewModel_Factory recentsViewModelProvider;

    public SheetsViewModel_Factory sheetsViewModelProvider;

    public SubfolderViewModel_Factory subfolderViewModelProvider;

    public WorkAppsGalleryViewModel_Factory workAppsGalleryViewModelProvider;

    public WorkspacesViewModel_Factory workspacesViewModelProvider;

    /**
     * A self-reference. It always points to this HomeComponentImpl.
     */
    public final HomeComponentImpl homeComponentImpl = this;

    public final AppComponentImpl appComponentImpl;

    public final SessionComponentImpl sessionComponentImpl;

    /**
     * The module parameter is used only to build the license API service provider. It is not
     * stored on the component.
     */
    public HomeComponentImpl(AppComponentImpl appComponentImpl,
        SessionComponentImpl sessionComponentImpl, HomeApiModule homeApiModuleParam) {
      this.appComponentImpl = appComponentImpl;
      this.sessionComponentImpl = sessionComponentImpl;
      // The parent references must be assigned before this call, because initialize() reads
      // providers from both appComponentImpl and sessionComponentImpl. initialize2() must run
      // after initialize(), since it wraps workspacesViewModelProvider, which only initialize()
      // assigns.
      initialize(homeApiModuleParam);
      initialize2(homeApiModuleParam);
    }

    /**
     * Builds a new use case on every call. Only the account info repository is resolved, through
     * its provider at call time.
     */
    public final IsAccountCancellableUseCase isAccountCancellableUseCase() {
      return new IsAccountCancellableUseCase(appComponentImpl.accountInfoRepositoryImplProvider.get());
    }

    /**
     * Builds a new use case on every call, pairing the forms repository with the async comment
     * attachment repository.
     */
    public final HasPendingItemsUseCase hasPendingItemsUseCase() {
      return new HasPendingItemsUseCase(appComponentImpl.formsRepositoryImplProvider.get(), appComponentImpl.asyncCommentAttachmentRepositoryImplProvider.get());
    }

    public final void initialize(final HomeApiModule homeApiModuleParam) {
      // The raw Provider cast changes only the static type the factory sees. Any mismatch between
      // the bound type and the type the use case expects would surface as a ClassCastException
      // when get() is called, not here.
      this.adminsHaveOwnerPermissionsUseCaseProvider = AdminsHaveOwnerPermissionsUseCase_Factory.create((Provider) appComponentImpl.accountInfoRepositoryImplProvider);
      this.getDraftUpdatedAtTimestampUseCaseProvider = GetDraftUpdatedAtTimestampUseCase_Factory.create((Provider) appComponentImpl.formsRepositoryImplProvider);
      this.isUserFreeOrCancelledUseCaseProvider = IsUserFreeOrCancelledUseCase_Factory.create((Provider) appComponentImpl.accountInfoRepositoryImplProvider);
      // Each create() call receives the current value of the fields passed to it. The three use
      // case providers are therefore assigned on the lines above first. Moving this line earlier
      // would pass null providers into the options use case factory.
      this.getCytefenItemHomeOptionsUseCaseProvider = GetCytefenItemHomeOptionsUseCase_Factory.create(adminsHaveOwnerPermissionsUseCaseProvider, sessionComponentImpl.isOfflineEnabledUseCaseProvider, isUserFreeOrCancelledUseCaseProvider, appComponentImpl.provideEnvironmentSettingsProvider);
      // This one assisted factory provider is shared by the favorites, offline, recents, sheets,
      // subfolder and workspaces view models. It must be assigned before any of those factories is
      // created.
      this.factoryProvider = GetCytefenItemHomeOptionsUseCase_Factory_Impl.createFactoryProvider(getCytefenItemHomeOptionsUseCaseProvider);
      this.favoritesViewModelProvider = FavoritesViewModel_Factory.create((Provider) sessionComponentImpl.homeRepositoryImplProvider, (Provider) appComponentImpl.metricsProviderImplProvider, (Provider) sessionComponentImpl.workAppMetricReporterImplProvider, (Provider) sessionComponentImpl.recentsRepositoryImplProvider, (Provider) appComponentImpl.formsRepositoryImplProvider, sessionComponentImpl.isDeviceOnlineUseCaseProvider, sessionComponentImpl.isOfflineEnabledUseCaseProvider, sessionComponentImpl.makeItemAvailableOfflineUseCaseProvider, adminsHaveOwnerPermissionsUseCaseProvider, appComponentImpl.provideEnvironmentSettingsProvider, getDraftUpdatedAtTimestampUseCaseProvider, isUserFreeOrCancelledUseCaseProvider, factoryProvider);
      this.factoryProvider2 = FavoritesViewModel_Factory_Impl.createFactoryProvider(favoritesViewModelProvider);
      this.homeActivityViewModelProvider = HomeActivityViewModel_Factory.create((Provider) appComponentImpl.formsRepositoryImplProvider, (Provider) sessionComponentImpl.dashboardRepositoryImplProvider, (Provider) sessionComponentImpl.homeRepositoryImplProvider, (Provider) appComponentImpl.metricsProviderImplProvider, (Provider) appComponentImpl.networkStatusProviderImplProvider, (Provider) appComponentImpl.notificationsRepositoryImplProvider, (Provider) sessionComponentImpl.recentsRepositoryImplProvider, (Provider) sessionComponentImpl.workAppsRepositoryImplProvider, (Provider) appComponentImpl.asyncConversationsRepositoryImplProvider, sessionComponentImpl.isOfflineEnabledUseCaseProvider);
      this.factoryProvider3 = HomeActivityViewModel_Factory_Impl.createFactoryProvider(homeActivityViewModelProvider);
      this.homeViewModelProvider = HomeViewModel_Factory.create((Provider) appComponentImpl.formsRepositoryImplProvider, (Provider) appComponentImpl.networkStatusProviderImplProvider);
      this.factoryProvider4 = HomeViewModel_Factory_Impl.createFactoryProvider(homeViewModelProvider);
      // Only the notifications list view model consumes this provider. It depends on the session's
      // Retrofit provider, so it must be built after sessionComponentImpl is set and before line
      // 247.
      this.provideLicenseApiServiceProvider = HomeApiModule_ProvideLicenseApiServiceFactory.create(homeApiModuleParam, sessionComponentImpl.provideRetrofitProvider);
      this.notificationsListViewModelProvider = NotificationsListViewModel_Factory.create(provideLicenseApiServiceProvider, (Provider) appComponentImpl.metricsProviderImplProvider, (Provider) appComponentImpl.notificationsRepositoryImplProvider);
      this.factoryProvider5 = NotificationsListViewModel_Factory_Impl.createFactoryProvider(notificationsListViewModelProvider);
      this.offlineViewModelProvider = OfflineViewModel_Factory.create(sessionComponentImpl.isDeviceOnlineUseCaseProvider, sessionComponentImpl.isOfflineEnabledUseCaseProvider, sessionComponentImpl.makeItemAvailableOfflineUseCaseProvider, adminsHaveOwnerPermissionsUseCaseProvider, (Provider) appComponentImpl.formsRepositoryImplProvider, (Provider) sessionComponentImpl.homeRepositoryImplProvider, (Provider) appComponentImpl.metricsProviderImplProvider, (Provider) sessionComponentImpl.workAppMetricReporterImplProvider, (Provider) appComponentImpl.networkStatusProviderImplProvider, (Provider) sessionComponentImpl.recentsRepositoryImplProvider, appComponentImpl.provideEnvironmentSettingsProvider, getDraftUpdatedAtTimestampUseCaseProvider, isUserFreeOrCancelledUseCaseProvider, factoryProvider);
      this.factoryProvider6 = OfflineViewModel_Factory_Impl.createFactoryProvider(offlineViewModelProvider);
      this.recentsViewModelProvider = RecentsViewModel_Factory.create((Provider) sessionComponentImpl.homeRepositoryImplProvider, (Provider) appComponentImpl.metricsProviderImplProvider, (Provider) sessionComponentImpl.workAppMetricReporterImplProvider, (Provider) sessionComponentImpl.recentsRepositoryImplProvider, (Provider) appComponentImpl.formsRepositoryImplProvider, sessionComponentImpl.isDeviceOnlineUseCaseProvider, sessionComponentImpl.isOfflineEnabledUseCaseProvider, sessionComponentImpl.makeItemAvailableOfflineUseCaseProvider, adminsHaveOwnerPermissionsUseCaseProvider, appComponentImpl.provideEnvironmentSettingsProvider, getDraftUpdatedAtTimestampUseCaseProvider, isUserFreeOrCancelledUseCaseProvider, factoryProvider);
      this.factoryProvider7 = RecentsViewModel_Factory_Impl.createFactoryProvider(recentsViewModelProvider);
      this.sheetsViewModelProvider = SheetsViewModel_Factory.create((Provider) sessionComponentImpl.homeRepositoryImplProvider, (Provider) appComponentImpl.metricsProviderImplProvider, (Provider) sessionComponentImpl.workAppMetricReporterImplProvider, (Provider) sessionComponentImpl.recentsRepositoryImplProvider, (Provider) appComponentImpl.formsRepositoryImplProvider, sessionComponentImpl.isDeviceOnlineUseCaseProvider, sessionComponentImpl.isOfflineEnabledUseCaseProvider, sessionComponentImpl.makeItemAvailableOfflineUseCaseProvider, adminsHaveOwnerPermissionsUseCaseProvider, appComponentImpl.provideEnvironmentSettingsProvider, getDraftUpdatedAtTimestampUseCaseProvider, isUserFreeOrCancelledUseCaseProvider, factoryProvider);
      this.factoryProvider8 = SheetsViewModel_Factory_Impl.createFactoryProvider(sheetsViewModelProvider);
      this.subfolderViewModelProvider = SubfolderViewModel_Factory.create((Provider) sessionComponentImpl.homeRepositoryImplProvider, (Provider) sessionComponentImpl.solutionsRepositoryImplProvider, (Provider) appComponentImpl.metricsProviderImplProvider, (Provider) sessionComponentImpl.workAppMetricReporterImplProvider, (Provider) sessionComponentImpl.recentsRepositoryImplProvider, (Provider) appComponentImpl.formsRepositoryImplProvider, sessionComponentImpl.isDeviceOnlineUseCaseProvider, sessionComponentImpl.isOfflineEnabledUseCaseProvider, sessionComponentImpl.makeItemAvailableOfflineUseCaseProvider, adminsHaveOwnerPermissionsUseCaseProvider, appComponentImpl.provideEnvironmentSettingsProvider, getDraftUpdatedAtTimestampUseCaseProvider, isUserFreeOrCancelledUseCaseProvider, factoryProvider);
      this.factoryProvider9 = SubfolderViewModel_Factory_Impl.createFactoryProvider(subfolderViewModelProvider);
      this.workAppsGalleryViewModelProvider = WorkAppsGalleryViewModel_Factory.create((Provider) sessionComponentImpl.workAppsRepositoryImplProvider, (Provider) appComponentImpl.formsRepositoryImplProvider);
      this.factoryProvider10 = WorkAppsGalleryViewModel_Factory_Impl.createFactoryProvider(workAppsGalleryViewModelProvider);
      this.workspacesViewModelProvider = WorkspacesViewModel_Factory.create((Provider) sessionComponentImpl.homeRepositoryImplProvider, (Provider) sessionComponentImpl.solutionsRepositoryImplProvider, (Provider) appComponentImpl.metricsProviderImplProvider, (Provider) sessionComponentImpl.workAppMetricReporterImplProvider, (Provider) sessionComponentImpl.recentsRepositoryImplProvider, (Provider) appComponentImpl.formsRepositoryImplProvider, sessionComponentImpl.isDeviceOnlineUseCaseProvider, sessionComponentImpl.isOfflineEnabledUseCaseProvider, sessionComponentImpl.makeItemAvailableOfflineUseCaseProvider, adminsHaveOwnerPermissionsUseCaseProvider, appComponentImpl.provideEnvironmentSettingsProvider, getDraftUpdatedAtTimestampUseCaseProvider, isUserFreeOrCancelledUseCaseProvider, factoryProvider);
    }

    // Continues the setup started in initialize(); relies on workspacesViewModelProvider set there.
    public final void initialize2(final HomeApiModule homeApiModuleParam) {
      // This line reads workspacesViewModelProvider, so it must stay after the initialize() call
      // that assigns it.
      this.factoryProvider11 = WorkspacesViewModel_Factory_Impl.createFactoryProvider(workspacesViewModelProvider);
      // Unlike the other browse view models, this one gets the IO dispatcher provider and the
      // solutions repository, not the home and recents repositories.
      this.collectionViewModelProvider = CollectionViewModel_Factory.create((Provider) sessionComponentImpl.solutionsRepositoryImplProvider, appComponentImpl.providesIoDispatcherProvider);
      this.factoryProvider12 = CollectionViewModel_Factory_Impl.createFactoryProvider(collectionViewModelProvider);
    }

    /**
     * Each inject overload delegates to its typed injector method. Dependencies are resolved from
     * this component's providers at the moment of the call.
     */
    @Override
    public void inject(HomeActivity instance) {
      injectHomeActivity(instance);
    }

    @Override
    public void inject(StartFragment instance) {
      injectStartFragment(instance);
    }

    @Override
    public void inject(HomeFragmentBase instance) {
      injectHomeFragmentBase(instance);
    }

    @Override
    public void inject(HomeFragment instance) {
      injectHomeFragment(instance);
    }

    @Override
    public void inject(BrowseFragment instance) {
      injectBrowseFragment(instance);
    }

    @Override
    public void inject(NotificationsListFragment instance) {
      injectNotificationsListFragment(instance);
    }
  }
}
