package com.cytefen.android.di;
import com.cytefen.android.framework.activity.BasicActivity_MembersInjector;
import com.cytefen.android.framework.activity.CytefenActivityBase_MembersInjector;
import com.cytefen.android.home.HomeActivity;
import com.cytefen.android.home.HomeActivityViewModel;
import com.cytefen.android.home.HomeActivity_MembersInjector;
import com.cytefen.android.home.StartFragment;
import com.cytefen.android.home.StartFragment_MembersInjector;
import com.cytefen.android.home.browse.BrowseFragment;
import com.cytefen.android.home.browse.BrowseFragment_MembersInjector;
import com.cytefen.android.home.browse.CollectionFragment;
import com.cytefen.android.home.browse.CollectionFragment_MembersInjector;
import com.cytefen.android.home.browse.CollectionViewModel;
import com.cytefen.android.home.browse.SheetsFragment;
import com.cytefen.android.home.browse.SheetsViewModel;
import com.cytefen.android.home.browse.SubfolderFragment;
import com.cytefen.android.home.browse.SubfolderViewModel;
import com.cytefen.android.home.browse.WorkspacesFragment;
import com.cytefen.android.home.browse.WorkspacesViewModel;
import com.cytefen.android.home.common.HomeFragmentBase;
import com.cytefen.android.home.common.HomeFragmentBase_MembersInjector;
import com.cytefen.android.home.common.HomePromoDialogFragment;
import com.cytefen.android.home.di.HomeComponent;
import com.cytefen.android.home.di.InSheetSearchComponent;
import com.cytefen.android.home.di.SearchComponent;
import com.cytefen.android.home.di.WorkAppsSearchComponent;
import com.cytefen.android.home.home.FavoritesFragment;
import com.cytefen.android.home.home.FavoritesViewModel;
import com.cytefen.android.home.home.HomeFragment;
import com.cytefen.android.home.home.HomeFragment_MembersInjector;
import com.cytefen.android.home.home.HomeViewModel;
import com.cytefen.android.home.home.OfflineFragment;
import com.cytefen.android.home.home.OfflineViewModel;
import com.cytefen.android.home.home.RecentsFragment;
import com.cytefen.android.home.home.RecentsViewModel;
import com.cytefen.android.home.notifications.NotificationsListFragment;
import com.cytefen.android.home.notifications.NotificationsListFragment_MembersInjector;
import com.cytefen.android.home.notifications.NotificationsListViewModel;
import com.cytefen.android.home.offline.FailedSubmissionRecoveryFragment;
import com.cytefen.android.home.search.BarcodeSearchFragment;
import com.cytefen.android.home.search.BarcodeSearchFragment_MembersInjector;
import com.cytefen.android.home.settings.AboutFragment;
import com.cytefen.android.home.settings.AboutFragment_MembersInjector;
import com.cytefen.android.home.settings.FeedbackFragment;
import com.cytefen.android.home.settings.FeedbackFragment_MembersInjector;
import com.cytefen.android.home.settings.NotificationsSettingsFragment;
import com.cytefen.android.home.settings.NotificationsSettingsFragment_MembersInjector;
import com.cytefen.android.home.settings.ProfileSettingsFragment;
import com.cytefen.android.home.settings.ProfileSettingsFragment_MembersInjector;
import com.cytefen.android.home.settings.SettingsFragment;
import com.cytefen.android.home.settings.SettingsFragment_MembersInjector;
import com.cytefen.android.home.workapps.WorkAppsGalleryFragment;
import com.cytefen.android.home.workapps.WorkAppsGalleryViewModel;
import dagger.internal.Provider;

public final class DaggerAppComponent {
  /**
   * Home-screen component. It holds references to both the app component and the session
   * component, so any member it injects can be drawn from either. It hands out the view model
   * factories and the search subcomponents for the home screens.
   */
  public static final class HomeComponentImpl implements HomeComponent {
    /**
     * Child components built below receive this reference so they can reach this component's
     * providers as well as the app and session ones. Keep it pointing at this instance.
     */
    public final HomeComponentImpl homeComponentImpl = this;

    public final AppComponentImpl appComponentImpl;

    public final SessionComponentImpl sessionComponentImpl;

    /**
     * This field and the other factoryProvider fields are public and non-final, and nothing in
     * this class assigns them. Each matching accessor below calls get() on its field, so a field
     * left null makes that accessor throw a NullPointerException. They must be set before any
     * factory is requested.
     */
    public Provider<FavoritesViewModel.Factory> factoryProvider2;

    public Provider<HomeActivityViewModel.Factory> factoryProvider3;

    public Provider<HomeViewModel.Factory> factoryProvider4;

    public Provider<NotificationsListViewModel.Factory> factoryProvider5;

    public Provider<OfflineViewModel.Factory> factoryProvider6;

    public Provider<RecentsViewModel.Factory> factoryProvider7;

    public Provider<SheetsViewModel.Factory> factoryProvider8;

    public Provider<SubfolderViewModel.Factory> factoryProvider9;

    public Provider<WorkAppsGalleryViewModel.Factory> factoryProvider10;

    public Provider<WorkspacesViewModel.Factory> factoryProvider11;

    public Provider<CollectionViewModel.Factory> factoryProvider12;

    /**
     * Each inject override passes the target to the matching injectX method and discards the
     * returned instance. The target is filled in place.
     */
    @Override
    public void inject(SubfolderFragment target) {
      injectSubfolderFragment(target);
    }

    @Override
    public void inject(CollectionFragment target) {
      injectCollectionFragment(target);
    }

    @Override
    public void inject(SettingsFragment target) {
      injectSettingsFragment(target);
    }

    @Override
    public void inject(ProfileSettingsFragment target) {
      injectProfileSettingsFragment(target);
    }

    @Override
    public void inject(NotificationsSettingsFragment target) {
      injectNotificationsSettingsFragment(target);
    }

    @Override
    public void inject(AboutFragment target) {
      injectAboutFragment(target);
    }

    @Override
    public void inject(FeedbackFragment target) {
      injectFeedbackFragment(target);
    }

    @Override
    public void inject(BarcodeSearchFragment target) {
      injectBarcodeSearchFragment(target);
    }

    @Override
    public void inject(RecentsFragment target) {
      injectRecentsFragment(target);
    }

    @Override
    public void inject(WorkAppsGalleryFragment target) {
      injectWorkAppsGalleryFragment(target);
    }

    @Override
    public void inject(FavoritesFragment target) {
      injectFavoritesFragment(target);
    }

    @Override
    public void inject(WorkspacesFragment target) {
      injectWorkspacesFragment(target);
    }

    @Override
    public void inject(SheetsFragment target) {
      injectSheetsFragment(target);
    }

    @Override
    public void inject(OfflineFragment target) {
      injectOfflineFragment(target);
    }

    @Override
    public void inject(HomePromoDialogFragment target) {
      injectHomePromoDialogFragment(target);
    }

    @Override
    public void inject(FailedSubmissionRecoveryFragment target) {
      injectFailedSubmissionRecoveryFragment(target);
    }

    /**
     * Each factory accessor hands back whatever the matching provider's get() returns on this
     * call. Whether callers share one factory or get a new one each time depends on that provider,
     * not on this method.
     */
    @Override
    public FavoritesViewModel.Factory favoritesViewModelFactory() {
      return factoryProvider2.get();
    }

    @Override
    public HomeActivityViewModel.Factory homeActivityViewModelFactory() {
      return factoryProvider3.get();
    }

    @Override
    public HomeViewModel.Factory homeViewModelFactory() {
      return factoryProvider4.get();
    }

    @Override
    public NotificationsListViewModel.Factory notificationsListViewModelFactory() {
      return factoryProvider5.get();
    }

    @Override
    public OfflineViewModel.Factory offlineViewModelFactory() {
      return factoryProvider6.get();
    }

    @Override
    public RecentsViewModel.Factory recentsViewModelFactory() {
      return factoryProvider7.get();
    }

    @Override
    public SheetsViewModel.Factory sheetsViewModelFactory() {
      return factoryProvider8.get();
    }

    @Override
    public SubfolderViewModel.Factory subfolderViewModelFactory() {
      return factoryProvider9.get();
    }

    @Override
    public WorkAppsGalleryViewModel.Factory workAppsGalleryViewModelFactory() {
      return factoryProvider10.get();
    }

    @Override
    public WorkspacesViewModel.Factory workspacesViewModelFactory() {
      return factoryProvider11.get();
    }

    @Override
    public CollectionViewModel.Factory collectionViewModelFactory() {
      return factoryProvider12.get();
    }

    /**
     * Only this child component is returned as a builder, so the caller can supply more inputs
     * before building it. The two below are built at once from the three parent references alone.
     */
    @Override
    public WorkAppsSearchComponent.Builder newWorkAppsSearchComponent() {
      return new WorkAppsSearchComponentBuilder(appComponentImpl, sessionComponentImpl, homeComponentImpl);
    }

    @Override
    public SearchComponent newSearchComponent() {
      return new SearchComponentImpl(appComponentImpl, sessionComponentImpl, homeComponentImpl);
    }

    @Override
    public InSheetSearchComponent newInSheetSearchComponent() {
      return new InSheetSearchComponentImpl(appComponentImpl, sessionComponentImpl, homeComponentImpl);
    }

    /**
     * The members are set in class-hierarchy order: BasicActivity fields first, then
     * CytefenActivityBase, then HomeActivity. The typed calls only compile because HomeActivity
     * can be assigned to both base classes. Keep new members in the group for the class that
     * declares them.
     */
    public final HomeActivity injectHomeActivity(HomeActivity instance) {
      BasicActivity_MembersInjector.injectAppSettingsProvider(instance, appComponentImpl.appSettingsProviderImplProvider.get());
      CytefenActivityBase_MembersInjector.injectAuthProvider(instance, appComponentImpl.authProviderImplProvider.get());
      CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance, appComponentImpl.appIntentProviderImplProvider.get());
      // Permissions data is taken from a static helper on AppComponentImpl, while the other
      // members come from provider fields.
      CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance, AppComponentImpl._$$Nest$mpermissionsDataProvider(appComponentImpl));
      HomeActivity_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
      HomeActivity_MembersInjector.injectUserSettingsProvider(instance, sessionComponentImpl.userSettingsProviderImplProvider.get());
      HomeActivity_MembersInjector.injectWorkAppsMetricReporter(instance, sessionComponentImpl.workAppMetricReporterImplProvider.get());
      HomeActivity_MembersInjector.injectGetEarliestDeprecationRuleUseCaseFactory(instance, sessionComponentImpl.getEarliestDeprecationRuleUseCaseFactoryProvider.get());
      HomeActivity_MembersInjector.injectConditionallyDisplayUpgradeScreenUseCaseFactory(instance, sessionComponentImpl.conditionallyDisplayUpgradeScreenUseCaseFactoryProvider.get());
      return instance;
    }

    /**
     * StartFragment gets repositories and session-level providers in the same way as the base home
     * fragment, but it has no license, templates or work apps members.
     */
    public final StartFragment injectStartFragment(StartFragment instance) {
      StartFragment_MembersInjector.injectAccountInfoRepository(instance, appComponentImpl.accountInfoRepositoryImplProvider.get());
      StartFragment_MembersInjector.injectHomeRepository(instance, sessionComponentImpl.homeRepositoryImplProvider.get());
      StartFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
      StartFragment_MembersInjector.injectNetworkStatusProvider(instance, appComponentImpl.networkStatusProviderImplProvider.get());
      StartFragment_MembersInjector.injectOverrideProvider(instance, appComponentImpl.overrideProviderImplProvider.get());
      StartFragment_MembersInjector.injectSessionIntentProvider(instance, sessionComponentImpl.sessionIntentProviderImplProvider.get());
      StartFragment_MembersInjector.injectUserSettingsProvider(instance, sessionComponentImpl.userSettingsProviderImplProvider.get());
      // The environment settings are fetched by calling the module method directly on each
      // injection, not through a provider field. Every injected fragment triggers its own call on
      // the module.
      StartFragment_MembersInjector.injectEnvironmentSettingsProvider(instance, SingletonProviderModule_ProvideEnvironmentSettingsProviderFactory.provideEnvironmentSettingsProvider(appComponentImpl.singletonProviderModule));
      return instance;
    }

    /**
     * Sets every field that HomeFragmentBase declares for injection. injectSubfolderFragment
     * repeats the same sequence and must stay in step with this one.
     */
    public final HomeFragmentBase injectHomeFragmentBase(HomeFragmentBase instance) {
      HomeFragmentBase_MembersInjector.injectAccountInfoRepository(instance, appComponentImpl.accountInfoRepositoryImplProvider.get());
      HomeFragmentBase_MembersInjector.injectHomeRepository(instance, sessionComponentImpl.homeRepositoryImplProvider.get());
      HomeFragmentBase_MembersInjector.injectLicenseRequestProvider(instance, sessionComponentImpl.licenseRequestProviderImplProvider.get());
      HomeFragmentBase_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
      HomeFragmentBase_MembersInjector.injectNetworkStatusProvider(instance, appComponentImpl.networkStatusProviderImplProvider.get());
      HomeFragmentBase_MembersInjector.injectSessionIntentProvider(instance, sessionComponentImpl.sessionIntentProviderImplProvider.get());
      HomeFragmentBase_MembersInjector.injectUserSettingsProvider(instance, sessionComponentImpl.userSettingsProviderImplProvider.get());
      HomeFragmentBase_MembersInjector.injectTemplatesRepository(instance, sessionComponentImpl.templatesRepositoryImplProvider.get());
      HomeFragmentBase_MembersInjector.injectWorkAppsRepository(instance, sessionComponentImpl.workAppsRepositoryImplProvider.get());
      HomeFragmentBase_MembersInjector.injectWorkAppMetricReporter(instance, sessionComponentImpl.workAppMetricReporterImplProvider.get());
      HomeFragmentBase_MembersInjector.injectEnvironmentSettingsProvider(instance, SingletonProviderModule_ProvideEnvironmentSettingsProviderFactory.provideEnvironmentSettingsProvider(appComponentImpl.singletonProviderModule));
      return instance;
    }

    /**
     * HomeFragment has its own short member set and does not go through the HomeFragmentBase
     * injector.
     */
    public final HomeFragment injectHomeFragment(HomeFragment instance) {
      HomeFragment_MembersInjector.injectAccountInfoRepository(instance, appComponentImpl.accountInfoRepositoryImplProvider.get());
      HomeFragment_MembersInjector.injectImageMapRepository(instance, sessionComponentImpl.imageMapRepositoryImplProvider.get());
      HomeFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
      HomeFragment_MembersInjector.injectFormsRepository(instance, appComponentImpl.formsRepositoryImplProvider.get());
      return instance;
    }

    public final BrowseFragment injectBrowseFragment(BrowseFragment instance) {
      BrowseFragment_MembersInjector.injectAccountInfoRepository(instance, appComponentImpl.accountInfoRepositoryImplProvider.get());
      BrowseFragment_MembersInjector.injectImageMapRepository(instance, sessionComponentImpl.imageMapRepositoryImplProvider.get());
      BrowseFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
      return instance;
    }

    public final NotificationsListFragment injectNotificationsListFragment(
        NotificationsListFragment instance) {
      NotificationsListFragment_MembersInjector.injectAccountInfoRepository(instance, appComponentImpl.accountInfoRepositoryImplProvider.get());
      NotificationsListFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
      NotificationsListFragment_MembersInjector.injectImageMapRepository(instance, sessionComponentImpl.imageMapRepositoryImplProvider.get());
      NotificationsListFragment_MembersInjector.injectSessionIntentProvider(instance, sessionComponentImpl.sessionIntentProviderImplProvider.get());
      NotificationsListFragment_MembersInjector.injectPushNotificationProvider(instance, appComponentImpl.pushNotificationsManagerProvider.get());
      return instance;
    }

    /**
     * SubfolderFragment is filled only through the HomeFragmentBase injector, so all its injected
     * fields are base-class fields. These steps must match injectHomeFragmentBase exactly. A
     * member added to the base class has to be added in both places, or subfolder screens are left
     * with that field unset.
     */
    public final SubfolderFragment injectSubfolderFragment(SubfolderFragment instance) {
      HomeFragmentBase_MembersInjector.injectAccountInfoRepository(instance, appComponentImpl.accountInfoRepositoryImplProvider.get());
      HomeFragmentBase_MembersInjector.injectHomeRepository(instance, sessionComponentImpl.homeRepositoryImplProvider.get());
      HomeFragmentBase_MembersInjector.injectLicenseRequestProvider(instance, sessionComponentImpl.licenseRequestProviderImplProvider.get());
      HomeFragmentBase_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
      HomeFragmentBase_MembersInjector.injectNetworkStatusProvider(instance, appComponentImpl.networkStatusProviderImplProvider.get());
      HomeFragmentBase_MembersInjector.injectSessionIntentProvider(instance, sessionComponentImpl.sessionIntentProviderImplProvider.get());
      HomeFragmentBase_MembersInjector.injectUserSettingsProvider(instance, sessionComponentImpl.userSettingsProviderImplProvider.get());
      HomeFragmentBase_MembersInjector.injectTemplatesRepository(instance, sessionComponentImpl.templatesRepositoryImplProvider.get());
      HomeFragmentBase_MembersInjector.injectWorkAppsRepository(instance, sessionComponentImpl.workAppsRepositoryImplProvider.get());
      HomeFragmentBase_MembersInjector.injectWorkAppMetricReporter(instance, sessionComponentImpl.workAppMetricReporterImplProvider.get());
      HomeFragmentBase_MembersInjector.injectEnvironmentSettingsProvider(instance, SingletonProviderModule_ProvideEnvironmentSettingsProviderFactory.provideEnvironmentSettingsProvider(appComponentImpl.singletonProviderModule));
      return instance;
    }

    /**
     * The collection screen needs only navigation intents and metrics. Its view model comes from
     * factoryProvider12, not from field injection.
     */
    public final CollectionFragment injectCollectionFragment(CollectionFragment instance) {
      CollectionFragment_MembersInjector.injectSessionIntentProvider(instance, sessionComponentImpl.sessionIntentProviderImplProvider.get());
      CollectionFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
      return instance;
    }

    /**
     * Settings gets both app-level members (auth, app settings, shared preferences) and
     * session-level ones. The mix means a settings fragment can only be injected while a session
     * component exists.
     */
    public final SettingsFragment injectSettingsFragment(SettingsFragment instance) {
      SettingsFragment_MembersInjector.injectAccountInfoRepository(instance, appComponentImpl.accountInfoRepositoryImplProvider.get());
      SettingsFragment_MembersInjector.injectAppSettingsProvider(instance, appComponentImpl.appSettingsProviderImplProvider.get());
      SettingsFragment_MembersInjector.injectAuthProvider(instance, appComponentImpl.authProviderImplProvider.get());
      SettingsFragment_MembersInjector.injectImageMapRepository(instance, sessionComponentImpl.imageMapRepositoryImplProvider.get());
      SettingsFragment_MembersInjector.injectSessionIntentProvider(instance, sessionComponentImpl.sessionIntentProviderImplProvider.get());
      SettingsFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
      SettingsFragment_MembersInjector.injectEnvironmentSettingsProvider(instance, SingletonProviderModule_ProvideEnvironmentSettingsProviderFactory.provideEnvironmentSettingsProvider(appComponentImpl.singletonProviderModule));
      SettingsFragment_MembersInjector.injectNetworkStatusProvider(instance, appComponentImpl.networkStatusProviderImplProvider.get());
      SettingsFragment_MembersInjector.injectSharedPreferencesProvider(instance, appComponentImpl.sharedPreferencesProviderImplProvider.get());
      // Both use cases come from this component's own methods rather than from provider fields, so
      // each settings fragment gets the value those methods produce at injection time.
      SettingsFragment_MembersInjector.injectIsAccountCancellable(instance, isAccountCancellableUseCase());
      SettingsFragment_MembersInjector.injectHasPendingItems(instance, hasPendingItemsUseCase());
      return instance;
    }

    public final ProfileSettingsFragment injectProfileSettingsFragment(
        ProfileSettingsFragment instance) {
      ProfileSettingsFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
      ProfileSettingsFragment_MembersInjector.injectAccountInfoRepository(instance, appComponentImpl.accountInfoRepositoryImplProvider.get());
      return instance;
    }

    public final NotificationsSettingsFragment injectNotificationsSettingsFragment(
        NotificationsSettingsFragment instance) {
      NotificationsSettingsFragment_MembersInjector.injectAccountInfoRepository(instance, appComponentImpl.accountInfoRepositoryImplProvider.get());
      NotificationsSettingsFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
      return instance;
    }

    public final AboutFragment injectAboutFragment(AboutFragment instance) {
      AboutFragment_MembersInjector.injectAppSettingsProvider(instance, appComponentImpl.appSettingsProviderImplProvider.get());
      AboutFragment_MembersInjector.injectSessionIntentProvider(instance, sessionComponentImpl.sessionIntentProviderImplProvider.get());
      AboutFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
      return instance;
    }

    public final FeedbackFragment injectFeedbackFragment(FeedbackFragment instance) {
      // The authenticated Retrofit instance is taken from a static helper on SessionComponentImpl,
      // not from a provider field like the other members here.
      FeedbackFragment_MembersInjector.injectAuthenticatedRetrofit(instance, SessionComponentImpl._$$Nest$mretrofit(sessionComponentImpl));
      FeedbackFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
      FeedbackFragment_MembersInjector.injectAppSettingsProvider(instance, appComponentImpl.appSettingsProviderImplProvider.get());
      FeedbackFragment_MembersInjector.injectEnvironmentSettingsProvider(instance, SingletonProviderModule_ProvideEnvironmentSettingsProviderFactory.provideEnvironmentSettingsProvider(appComponentImpl.singletonProviderModule));
      FeedbackFragment_MembersInjector.injectUserSettingsProvider(instance, sessionComponentImpl.userSettingsProviderImplProvider.get());
      return instance;
    }

    public final BarcodeSearchFragment injectBarcodeSearchFragment(BarcodeSearchFragment instance) {
      BarcodeSearchFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
      return instance;
    }
  }
}
