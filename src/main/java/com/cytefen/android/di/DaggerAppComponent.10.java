package com.cytefen.android.di;

import android.content.Context;
import com.cytefen.android.AppController;
import com.cytefen.android.apiclientprovider.di.ApiClientProviderModule;
import com.cytefen.android.auth.AuthComponent;
import com.cytefen.android.auth.AuthViewModel;
import com.cytefen.android.auth.ui.AddAccountActivity;
import com.cytefen.android.cancelaccount.CancelAccountFragment;
import com.cytefen.android.cancelaccount.CancelAccountFragment_MembersInjector;
import com.cytefen.android.cancelaccount.di.CancelAccountComponent;
import com.cytefen.android.forcedupgrade.ForcedUpgradeActivity;
import com.cytefen.android.forcedupgrade.ForcedUpgradeActivity_MembersInjector;
import com.cytefen.android.forcedupgrade.di.ForcedUpgradeComponent;
import com.cytefen.android.framework.activity.BasicActivity;
import com.cytefen.android.framework.activity.BasicActivity_MembersInjector;
import com.cytefen.android.framework.activity.CytefenActivityBase;
import com.cytefen.android.framework.activity.CytefenActivityBase_MembersInjector;
import com.cytefen.android.framework.di.FrameworkComponent;
import com.cytefen.android.framework.di.FrameworkModule;
import com.cytefen.android.home.browse.SheetsFragment;
import com.cytefen.android.home.browse.WorkspacesFragment;
import com.cytefen.android.home.common.HomeFragmentBase_MembersInjector;
import com.cytefen.android.home.common.HomePromoDialogFragment;
import com.cytefen.android.home.common.HomePromoDialogFragment_MembersInjector;
import com.cytefen.android.home.di.HomeApiModule;
import com.cytefen.android.home.di.HomeComponent;
import com.cytefen.android.home.home.FavoritesFragment;
import com.cytefen.android.home.home.FavoritesFragment_MembersInjector;
import com.cytefen.android.home.home.OfflineFragment;
import com.cytefen.android.home.home.OfflineFragment_MembersInjector;
import com.cytefen.android.home.home.RecentsFragment;
import com.cytefen.android.home.offline.FailedSubmissionRecoveryFragment;
import com.cytefen.android.home.offline.FailedSubmissionRecoveryFragment_MembersInjector;
import com.cytefen.android.home.pushintro.PushIntroFragment;
import com.cytefen.android.home.workapps.WorkAppsGalleryFragment;
import com.cytefen.android.home.workapps.WorkAppsGalleryFragment_MembersInjector;
import com.cytefen.android.repositories.di.CoroutineScopesModule;
import com.cytefen.android.repositories.di.DispatchersModule;
import com.cytefen.android.repositories.di.RepositoriesProvisionsModule;
import com.cytefen.android.repositories.di.SingletonDatabaseModule;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Holds the application-wide object graph and the subcomponents built on top of it. Each nested
 * component keeps a reference to one AppComponentImpl, so app-level bindings come from that one
 * graph.
 */
public final class DaggerAppComponent {
  /**
   * Injects activities that need only app-level bindings. It holds no session reference, so it can
   * serve activities before anyone signs in.
   */
  public static final class FrameworkComponentImpl implements FrameworkComponent {
    public final FrameworkComponentImpl frameworkComponentImpl = this;

    public final AppComponentImpl appComponentImpl;

    public FrameworkComponentImpl(
        AppComponentImpl appComponentImpl) {
      this.appComponentImpl = appComponentImpl;
    }

    @Override
    public void inject(CytefenActivityBase cytefenActivityBase) {
      injectCytefenActivityBase(cytefenActivityBase);
    }

    @Override
    public void inject(BasicActivity basicActivity) {
      injectBasicActivity(basicActivity);
    }

    /**
     * The BasicActivity member is set first and the CytefenActivityBase members after it,
     * following the class hierarchy. ForcedUpgradeActivity repeats this same sequence, so a new
     * member here must be added there as well.
     */
    public final CytefenActivityBase injectCytefenActivityBase(CytefenActivityBase instance) {
      // Each provider is queried at injection time, not when the component is built. Whether two
      // activities share an instance depends on how the binding is scoped, not on this method.
      BasicActivity_MembersInjector.injectAppSettingsProvider(instance, appComponentImpl.appSettingsProviderImplProvider.get());
      CytefenActivityBase_MembersInjector.injectAuthProvider(instance, appComponentImpl.authProviderImplProvider.get());
      CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance, appComponentImpl.appIntentProviderImplProvider.get());
      // This value comes from a method on the app component rather than from a provider field.
      CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance, appComponentImpl.permissionsDataProvider());
      return instance;
    }

    /**
     * Only the single BasicActivity member is set. Subclasses with more members must go through
     * their own inject overload, or those fields stay unset.
     */
    public final BasicActivity injectBasicActivity(BasicActivity instance) {
      BasicActivity_MembersInjector.injectAppSettingsProvider(instance, appComponentImpl.appSettingsProviderImplProvider.get());
      return instance;
    }
  }

  /**
   * Every create() call returns a new FrameworkComponentImpl, but all of them share the same
   * AppComponentImpl.
   */
  public static final class FrameworkComponentFactory implements FrameworkComponent.Factory {
    public final AppComponentImpl appComponentImpl;

    public FrameworkComponentFactory(
        AppComponentImpl appComponentImpl) {
      this.appComponentImpl = appComponentImpl;
    }

    @Override
    public FrameworkComponent create() {
      return new FrameworkComponentImpl(appComponentImpl);
    }
  }

  /**
   * Built from both the app graph and a session graph. It exists only where a SessionComponentImpl
   * is available.
   */
  public static final class CancelAccountComponentImpl implements CancelAccountComponent {
    public final CancelAccountComponentImpl cancelAccountComponentImpl = this;

    public final AppComponentImpl appComponentImpl;

    public final SessionComponentImpl sessionComponentImpl;

    public CancelAccountComponentImpl(
        AppComponentImpl appComponentImpl, SessionComponentImpl sessionComponentImpl) {
      this.appComponentImpl = appComponentImpl;
      this.sessionComponentImpl = sessionComponentImpl;
    }

    @Override
    public void inject(CancelAccountFragment cancelAccountFragment) {
      injectCancelAccountFragment(cancelAccountFragment);
    }

    public final CancelAccountFragment injectCancelAccountFragment(CancelAccountFragment instance) {
      CancelAccountFragment_MembersInjector.injectAccountInfoRepository(instance, appComponentImpl.accountInfoRepositoryImplProvider.get());
      CancelAccountFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
      return instance;
    }
  }

  /**
   * Captures the app and session graphs once, so every component it creates is bound to that same
   * session.
   */
  public static final class CancelAccountComponentFactory implements CancelAccountComponent.Factory {
    public final AppComponentImpl appComponentImpl;

    public final SessionComponentImpl sessionComponentImpl;

    public CancelAccountComponentFactory(
        AppComponentImpl appComponentImpl, SessionComponentImpl sessionComponentImpl) {
      this.appComponentImpl = appComponentImpl;
      this.sessionComponentImpl = sessionComponentImpl;
    }

    @Override
    public CancelAccountComponent create() {
      return new CancelAccountComponentImpl(appComponentImpl, sessionComponentImpl);
    }
  }

  public static final class ForcedUpgradeComponentImpl implements ForcedUpgradeComponent {
    public final ForcedUpgradeComponentImpl forcedUpgradeComponentImpl = this;

    public final AppComponentImpl appComponentImpl;

    public final SessionComponentImpl sessionComponentImpl;

    public ForcedUpgradeComponentImpl(
        AppComponentImpl appComponentImpl, SessionComponentImpl sessionComponentImpl) {
      this.appComponentImpl = appComponentImpl;
      this.sessionComponentImpl = sessionComponentImpl;
    }

    @Override
    public void inject(ForcedUpgradeActivity forcedUpgradeActivity) {
      injectForcedUpgradeActivity(forcedUpgradeActivity);
    }

    /**
     * The inherited BasicActivity and CytefenActivityBase members are set before the
     * ForcedUpgradeActivity member. This is the same order used in injectCytefenActivityBase.
     */
    public final ForcedUpgradeActivity injectForcedUpgradeActivity(ForcedUpgradeActivity instance) {
      BasicActivity_MembersInjector.injectAppSettingsProvider(instance, appComponentImpl.appSettingsProviderImplProvider.get());
      CytefenActivityBase_MembersInjector.injectAuthProvider(instance, appComponentImpl.authProviderImplProvider.get());
      CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance, appComponentImpl.appIntentProviderImplProvider.get());
      CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance, appComponentImpl.permissionsDataProvider());
      ForcedUpgradeActivity_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
      return instance;
    }
  }

  public static final class ForcedUpgradeComponentFactory implements ForcedUpgradeComponent.Factory {
    public final AppComponentImpl appComponentImpl;

    public final SessionComponentImpl sessionComponentImpl;

    public ForcedUpgradeComponentFactory(
        AppComponentImpl appComponentImpl, SessionComponentImpl sessionComponentImpl) {
      this.appComponentImpl = appComponentImpl;
      this.sessionComponentImpl = sessionComponentImpl;
    }

    @Override
    public ForcedUpgradeComponent create() {
      return new ForcedUpgradeComponentImpl(appComponentImpl, sessionComponentImpl);
    }
  }

  /**
   * Builds the root graph. Each create() call makes new module instances and a new
   * AppComponentImpl, so bindings are shared only inside one returned component.
   */
  public static final class Factory implements AppComponent.Factory {
    @Override
    public AppComponent create(Context applicationContext, AppController appController) {
      // A null context or controller fails here with a NullPointerException, before any module is
      // constructed.
      Preconditions.checkNotNull(applicationContext);
      Preconditions.checkNotNull(appController);
      return new AppComponentImpl(new ApiClientProviderModule(), new SingletonDatabaseModule(),
          new SingletonProviderModule(), new RepositoriesProvisionsModule(), new AndroidWorkModule(),
          new DispatchersModule(), new CoroutineScopesModule(), new FrameworkModule(), new DevToolsModule(),
          applicationContext, appController);
    }
  }

  /**
   * Each home component gets its own new HomeApiModule. Whatever that module provides is therefore
   * not shared between two home components created by this factory.
   */
  public static final class HomeComponentFactory implements HomeComponent.Factory {
    public final AppComponentImpl appComponentImpl;

    public final SessionComponentImpl sessionComponentImpl;

    public HomeComponentFactory(
        AppComponentImpl appComponentImpl, SessionComponentImpl sessionComponentImpl) {
      this.appComponentImpl = appComponentImpl;
      this.sessionComponentImpl = sessionComponentImpl;
    }

    @Override
    public HomeComponent create() {
      return new HomeComponentImpl(appComponentImpl, sessionComponentImpl, new HomeApiModule());
    }
  }

  /**
   * Injects the home screens. The component mixes app-level bindings (account info, metrics,
   * network status, settings) with session-level ones (home, templates, work apps, user settings).
   * This is why it needs both graphs.
   */
  public static final class HomeComponentImpl implements HomeComponent {
    public final AppComponentImpl appComponentImpl;

    public final SessionComponentImpl sessionComponentImpl;

    /**
     * PushIntroFragment has no injected members, so this overload intentionally does nothing.
     */
    @Override
    public void inject(PushIntroFragment pushIntroFragment) {
      // Nothing to inject.
    }

    /**
     * RecentsFragment, FavoritesFragment, SheetsFragment, WorkspacesFragment and OfflineFragment
     * each set the same eleven HomeFragmentBase members in the same order. A member added to
     * HomeFragmentBase must be added to all five methods, or that screen keeps a null field.
     */
    public final RecentsFragment injectRecentsFragment(RecentsFragment instance) {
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
      // The environment settings value comes straight from a method on the app's
      // SingletonProviderModule. It is called again on every injection and is not cached here.
      HomeFragmentBase_MembersInjector.injectEnvironmentSettingsProvider(instance, SingletonProviderModule_ProvideEnvironmentSettingsProviderFactory.provideEnvironmentSettingsProvider(appComponentImpl.singletonProviderModule));
      return instance;
    }

    public final FavoritesFragment injectFavoritesFragment(FavoritesFragment instance) {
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
      // Subclass members are set only after all base-class members. This is the order used in
      // FavoritesFragment and OfflineFragment.
      FavoritesFragment_MembersInjector.injectOverrideProvider(instance, appComponentImpl.overrideProviderImplProvider.get());
      return instance;
    }

    public final SheetsFragment injectSheetsFragment(SheetsFragment instance) {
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

    public final WorkspacesFragment injectWorkspacesFragment(WorkspacesFragment instance) {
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

    public final OfflineFragment injectOfflineFragment(OfflineFragment instance) {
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
      OfflineFragment_MembersInjector.injectAppSettingsProvider(instance, appComponentImpl.appSettingsProviderImplProvider.get());
      return instance;
    }

    /**
     * The promo dialog takes only app-level bindings, even though it is injected through the
     * session-bound home component.
     */
    public final HomePromoDialogFragment injectHomePromoDialogFragment(HomePromoDialogFragment instance) {
      HomePromoDialogFragment_MembersInjector.injectAccountInfoRepository(instance, appComponentImpl.accountInfoRepositoryImplProvider.get());
      HomePromoDialogFragment_MembersInjector.injectOverrideProvider(instance, appComponentImpl.overrideProviderImplProvider.get());
      HomePromoDialogFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
      return instance;
    }

    /**
     * This fragment does not extend the HomeFragmentBase injection path. It has its own six
     * members, including the image map repository that the other home screens do not receive.
     */
    public final WorkAppsGalleryFragment injectWorkAppsGalleryFragment(WorkAppsGalleryFragment instance) {
      WorkAppsGalleryFragment_MembersInjector.injectAccountInfoRepository(instance, appComponentImpl.accountInfoRepositoryImplProvider.get());
      WorkAppsGalleryFragment_MembersInjector.injectSessionIntentProvider(instance, sessionComponentImpl.sessionIntentProviderImplProvider.get());
      WorkAppsGalleryFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
      WorkAppsGalleryFragment_MembersInjector.injectImageMapRepository(instance, sessionComponentImpl.imageMapRepositoryImplProvider.get());
      WorkAppsGalleryFragment_MembersInjector.injectUserSettingsProvider(instance, sessionComponentImpl.userSettingsProviderImplProvider.get());
      WorkAppsGalleryFragment_MembersInjector.injectWorkAppMetricReporter(instance, sessionComponentImpl.workAppMetricReporterImplProvider.get());
      return instance;
    }

    /**
     * Uses app-level bindings only. No session-level member is injected here.
     */
    public final FailedSubmissionRecoveryFragment injectFailedSubmissionRecoveryFragment(
        FailedSubmissionRecoveryFragment instance) {
      FailedSubmissionRecoveryFragment_MembersInjector.injectAccountInfoRepository(instance, appComponentImpl.accountInfoRepositoryImplProvider.get());
      FailedSubmissionRecoveryFragment_MembersInjector.injectAppSettingsProvider(instance, appComponentImpl.appSettingsProviderImplProvider.get());
      FailedSubmissionRecoveryFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
      return instance;
    }
  }

  /**
   * Unlike the other components, this one is configured with runtime values: the account fragment
   * host and a server-side flag.
   */
  public static final class AuthComponentImpl implements AuthComponent {
    /**
     * These provider fields are not final because initialize assigns them after construction. They
     * are null until the constructor finishes.
     */
    public Provider<AddAccountActivity.AccountFragmentHost> accountHostProvider;

    public Provider<AuthViewModel> authViewModelProvider;

    public Provider<Boolean> isGoogleAllowedByServerProvider;

    public final AuthComponentImpl authComponentImpl = this;

    public final AppComponentImpl appComponentImpl;

    public AuthComponentImpl(AppComponentImpl appComponentImpl,
        AddAccountActivity.AccountFragmentHost accountHostParam, Boolean isGoogleAllowedByServerParam) {
      // The app graph reference is assigned before initialize runs, so initialize can reach
      // app-level bindings while the provider fields are set up.
      this.appComponentImpl = appComponentImpl;
      initialize(accountHostParam, isGoogleAllowedByServerParam);
    }
  }
}
