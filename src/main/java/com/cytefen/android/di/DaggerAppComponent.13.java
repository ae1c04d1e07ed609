package com.cytefen.android.di;
import com.cytefen.android.LoginStateController;
import com.cytefen.android.LoginStateController_MembersInjector;
import com.cytefen.android.Cytefen;
import com.cytefen.android.Cytefen_MembersInjector;
import com.cytefen.android.activity.accountdiscovery.AccountDiscoveryActivity;
import com.cytefen.android.activity.accountdiscovery.AccountDiscoveryActivity_MembersInjector;
import com.cytefen.android.activity.launcher.LauncherActivity;
import com.cytefen.android.activity.launcher.LauncherActivity_MembersInjector;
import com.cytefen.android.activity.launcher.LoginActivity;
import com.cytefen.android.activity.launcher.LoginActivity_MembersInjector;
import com.cytefen.android.activity.launcher.SetPasswordActivity;
import com.cytefen.android.activity.launcher.SetPasswordActivity_MembersInjector;
import com.cytefen.android.activity.webdoc.CustomWelcomeScreenActivity;
import com.cytefen.android.activity.webdoc.CustomWelcomeScreenActivity_MembersInjector;
import com.cytefen.android.auth.AuthComponent;
import com.cytefen.android.auth.AuthenticatorService;
import com.cytefen.android.auth.AuthenticatorService_MembersInjector;
import com.cytefen.android.auth.ui.AuthenticatorActivityBase_MembersInjector;
import com.cytefen.android.auth.ui.ValidateAccountActivity;
import com.cytefen.android.auth.ui.ValidateAccountActivity_MembersInjector;
import com.cytefen.android.framework.activity.BasicActivity_MembersInjector;
import com.cytefen.android.framework.activity.CytefenActivityBase_MembersInjector;
import com.cytefen.android.framework.di.FrameworkComponent;
import com.cytefen.android.framework.sheetengine.SheetEngineProviderImpl;
import com.cytefen.android.providers.AppIntentProviderImpl;
import com.cytefen.android.providers.AppSettingsProviderImpl;
import com.cytefen.android.providers.AuthProviderImpl;
import com.cytefen.android.providers.MetricsProviderImpl;
import com.cytefen.android.providers.OverrideProviderImpl;
import com.cytefen.android.providers.SharedPreferencesProviderImpl;
import com.cytefen.android.pushnotifications.GoogleNotifications;
import com.cytefen.android.pushnotifications.GoogleNotifications_GoogleNotificationListener_MembersInjector;
import com.cytefen.android.pushnotifications.PushNotificationsManager;
import com.cytefen.android.repositories.CytefenRoomDatabase;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepositoryImpl;
import com.cytefen.android.repositories.contacts.ContactsRepositoryImpl;
import com.cytefen.android.repositories.di.DispatchersModule;
import com.cytefen.android.repositories.di.DispatchersModule_ProvidesIoDispatcherFactory;
import com.cytefen.android.repositories.di.RepositoriesComponent;
import com.cytefen.android.repositories.forms.FormsRepositoryImpl;
import com.cytefen.android.repositories.localsettings.LocalSettingsRepositoryImpl;
import com.cytefen.android.repositories.manager.UserDataProviderImpl;
import com.cytefen.android.repositories.notifications.NotificationsRepositoryImpl;
import com.cytefen.android.webview.di.WebViewComponent;
import dagger.internal.Provider;
import kotlinx.coroutines.CoroutineScope;

public final class DaggerAppComponent {
  public static final class AppComponentImpl implements AppComponent {
    /**
     * Passed to every child component factory below, so each subcomponent reads parent bindings
     * through this one object's provider fields rather than a copy.
     */
    public final AppComponentImpl appComponentImpl = this;

    public final SingletonProviderModule singletonProviderModule;

    public final DispatchersModule dispatchersModule;

    /**
     * These provider fields are not final and are never assigned in the methods shown. Every
     * inject method calls get() on them, so all of them must be set before the first injection, or
     * that call throws NullPointerException.
     */
    public Provider<CytefenRoomDatabase> provideCytefenRoomDatabaseProvider;

    public Provider<AccountInfoRepositoryImpl> accountInfoRepositoryImplProvider;

    public Provider<PushNotificationsManager> pushNotificationsManagerProvider;

    public Provider<NotificationsRepositoryImpl> notificationsRepositoryImplProvider;

    public Provider<FormsRepositoryImpl> formsRepositoryImplProvider;

    public Provider<LocalSettingsRepositoryImpl> localSettingsRepositoryImplProvider;

    public Provider<MetricsProviderImpl> metricsProviderImplProvider;

    public Provider<SharedPreferencesProviderImpl> sharedPreferencesProviderImplProvider;

    public Provider<AppIntentProviderImpl> appIntentProviderImplProvider;

    public Provider<AppSettingsProviderImpl> appSettingsProviderImplProvider;

    public Provider<OverrideProviderImpl> overrideProviderImplProvider;

    public Provider<ContactsRepositoryImpl> contactsRepositoryImplProvider;

    public Provider<CoroutineScope> provideApplicationCoroutineScopeProvider;

    public Provider<UserDataProviderImpl> userDataProviderImplProvider;

    public Provider<SheetEngineProviderImpl> sheetEngineProviderImplProvider;

    public Provider<AuthProviderImpl> authProviderImplProvider;

    /**
     * Each public inject entry point delegates to a typed helper that returns the same instance.
     * The entry point itself returns nothing, so callers only see the object mutated in place.
     */
    @Override
    public void inject(Cytefen cytefen) {
      injectCytefen(cytefen);
    }

    @Override
    public void inject(LauncherActivity launcherActivity) {
      injectLauncherActivity(launcherActivity);
    }

    @Override
    public void inject(LoginActivity loginActivity) {
      injectLoginActivity(loginActivity);
    }

    @Override
    public void inject(LoginStateController loginStateController) {
      injectLoginStateController(loginStateController);
    }

    @Override
    public void inject(CustomWelcomeScreenActivity customWelcomeScreenActivity) {
      injectCustomWelcomeScreenActivity(customWelcomeScreenActivity);
    }

    @Override
    public void inject(SetPasswordActivity setPasswordActivity) {
      injectSetPasswordActivity(setPasswordActivity);
    }

    @Override
    public void inject(ValidateAccountActivity validateAccountActivity) {
      injectValidateAccountActivity(validateAccountActivity);
    }

    @Override
    public void inject(AccountDiscoveryActivity accountDiscoveryActivity) {
      injectAccountDiscoveryActivity(accountDiscoveryActivity);
    }

    @Override
    public void inject(AuthenticatorService authenticatorService) {
      injectAuthenticatorService(authenticatorService);
    }

    @Override
    public void inject(GoogleNotifications.GoogleNotificationListener googleNotificationListener) {
      injectGoogleNotificationListener(googleNotificationListener);
    }

    /**
     * A new factory object is built on each call and nothing is cached. Two calls give two
     * factories that share the same parent.
     */
    @Override
    public RepositoriesComponent.Factory repositoriesComponent() {
      return new RepositoriesComponentFactory(appComponentImpl);
    }

    @Override
    public FrameworkComponent.Factory frameworkComponent() {
      return new FrameworkComponentFactory(appComponentImpl);
    }

    @Override
    public SessionComponent.Factory sessionComponent() {
      return new SessionComponentFactory(appComponentImpl);
    }

    @Override
    public AuthComponent.Factory authComponent() {
      return new AuthComponentFactory(appComponentImpl);
    }

    @Override
    public WebViewComponent.Factory webviewComponent() {
      return new WebViewComponentFactory(appComponentImpl);
    }

    /**
     * Only the WorkManager configuration is set here. configuration() runs on every call instead
     * of being held in a provider field.
     */
    public final Cytefen injectCytefen(Cytefen instance) {
      Cytefen_MembersInjector.injectWorkManagerConfiguration(instance, configuration());
      return instance;
    }

    /**
     * Supertype members go first (BasicActivity, then CytefenActivityBase), then
     * LauncherActivity's own fields. Keep that order when adding members so subclass assignments
     * are the last writes.
     */
    public final LauncherActivity injectLauncherActivity(LauncherActivity instance) {
      BasicActivity_MembersInjector.injectAppSettingsProvider(instance, appSettingsProviderImplProvider.get());
      CytefenActivityBase_MembersInjector.injectAuthProvider(instance, authProviderImplProvider.get());
      CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance, appIntentProviderImplProvider.get());
      // permissionsDataProvider() has no provider field, so it is evaluated again for every
      // activity injected.
      CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance, permissionsDataProvider());
      LauncherActivity_MembersInjector.injectM_accountInfoRepository(instance, accountInfoRepositoryImplProvider.get());
      LauncherActivity_MembersInjector.injectM_localSettingsRepository(instance, localSettingsRepositoryImplProvider.get());
      LauncherActivity_MembersInjector.injectM_notificationsRepository(instance, notificationsRepositoryImplProvider.get());
      LauncherActivity_MembersInjector.injectM_pushNotificationsManager(instance, pushNotificationsManagerProvider.get());
      // The environment settings come straight from the module method on each injection, not
      // through a stored provider. Whether two activities get the same object depends on that
      // method alone.
      LauncherActivity_MembersInjector.injectM_environmentSettingsProvider(instance, SingletonProviderModule_ProvideEnvironmentSettingsProviderFactory.provideEnvironmentSettingsProvider(singletonProviderModule));
      LauncherActivity_MembersInjector.injectM_applicationCoroutineScope(instance, provideApplicationCoroutineScopeProvider.get());
      // The IO dispatcher is likewise fetched from DispatchersModule at injection time, not held
      // in a field here.
      LauncherActivity_MembersInjector.injectM_ioDispatcher(instance, DispatchersModule_ProvidesIoDispatcherFactory.providesIoDispatcher(dispatchersModule));
      LauncherActivity_MembersInjector.injectM_database(instance, provideCytefenRoomDatabaseProvider.get());
      return instance;
    }

    /**
     * appSettingsProviderImplProvider.get() is called twice for this activity, once for the
     * base-class field and once for LoginActivity's own field. Each call stores its own result.
     */
    public final LoginActivity injectLoginActivity(LoginActivity instance) {
      BasicActivity_MembersInjector.injectAppSettingsProvider(instance, appSettingsProviderImplProvider.get());
      CytefenActivityBase_MembersInjector.injectAuthProvider(instance, authProviderImplProvider.get());
      CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance, appIntentProviderImplProvider.get());
      CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance, permissionsDataProvider());
      LoginActivity_MembersInjector.injectM_contactsRepository(instance, contactsRepositoryImplProvider.get());
      LoginActivity_MembersInjector.injectM_environmentSettingsProvider(instance, SingletonProviderModule_ProvideEnvironmentSettingsProviderFactory.provideEnvironmentSettingsProvider(singletonProviderModule));
      LoginActivity_MembersInjector.injectM_accountInfoRepository(instance, accountInfoRepositoryImplProvider.get());
      LoginActivity_MembersInjector.injectM_appSettingsProvider(instance, appSettingsProviderImplProvider.get());
      LoginActivity_MembersInjector.injectM_pushNotificationsManager(instance, pushNotificationsManagerProvider.get());
      // The shared-preferences manager comes from the module method. LoginStateController gets
      // sharedPreferencesProviderImplProvider instead, so the two paths are separate bindings.
      LoginActivity_MembersInjector.injectM_sharedPreferencesManager(instance, SingletonProviderModule_ProvidessSharedPrefsFactory.providessSharedPrefs(singletonProviderModule));
      return instance;
    }

    /**
     * This is not an activity, so no base-class injectors run. Only its own eight fields are
     * assigned, in the order listed.
     */
    public final LoginStateController injectLoginStateController(LoginStateController instance) {
      LoginStateController_MembersInjector.injectFormsRepository(instance, formsRepositoryImplProvider.get());
      LoginStateController_MembersInjector.injectPushNotificationsManager(instance, pushNotificationsManagerProvider.get());
      LoginStateController_MembersInjector.injectUserDataProvider(instance, userDataProviderImplProvider.get());
      LoginStateController_MembersInjector.injectEnvironmentSettingsProvider(instance, SingletonProviderModule_ProvideEnvironmentSettingsProviderFactory.provideEnvironmentSettingsProvider(singletonProviderModule));
      LoginStateController_MembersInjector.injectAccountInfoRepository(instance, accountInfoRepositoryImplProvider.get());
      LoginStateController_MembersInjector.injectSheetEngineProvider(instance, sheetEngineProviderImplProvider.get());
      LoginStateController_MembersInjector.injectSharedPreferencesProvider(instance, sharedPreferencesProviderImplProvider.get());
      LoginStateController_MembersInjector.injectAppSettingsProvider(instance, appSettingsProviderImplProvider.get());
      return instance;
    }

    public final CustomWelcomeScreenActivity injectCustomWelcomeScreenActivity(
        CustomWelcomeScreenActivity instance) {
      BasicActivity_MembersInjector.injectAppSettingsProvider(instance, appSettingsProviderImplProvider.get());
      CytefenActivityBase_MembersInjector.injectAuthProvider(instance, authProviderImplProvider.get());
      CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance, appIntentProviderImplProvider.get());
      CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance, permissionsDataProvider());
      CustomWelcomeScreenActivity_MembersInjector.injectAccountInfoRepository(instance, accountInfoRepositoryImplProvider.get());
      return instance;
    }

    public final SetPasswordActivity injectSetPasswordActivity(SetPasswordActivity instance) {
      BasicActivity_MembersInjector.injectAppSettingsProvider(instance, appSettingsProviderImplProvider.get());
      CytefenActivityBase_MembersInjector.injectAuthProvider(instance, authProviderImplProvider.get());
      CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance, appIntentProviderImplProvider.get());
      CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance, permissionsDataProvider());
      SetPasswordActivity_MembersInjector.injectEnvironmentSettingsProvider(instance, SingletonProviderModule_ProvideEnvironmentSettingsProviderFactory.provideEnvironmentSettingsProvider(singletonProviderModule));
      SetPasswordActivity_MembersInjector.injectAccountInfoRepository(instance, accountInfoRepositoryImplProvider.get());
      return instance;
    }

    /**
     * This activity skips CytefenActivityBase: no auth, intent or permissions providers are set
     * on it. After BasicActivity it takes AuthenticatorActivityBase members.
     */
    public final ValidateAccountActivity injectValidateAccountActivity(
        ValidateAccountActivity instance) {
      BasicActivity_MembersInjector.injectAppSettingsProvider(instance, appSettingsProviderImplProvider.get());
      AuthenticatorActivityBase_MembersInjector.injectM_metricsProvider(instance, metricsProviderImplProvider.get());
      // The account repository is fetched here for the base-class field and again below for the
      // subclass field. The two get() calls are independent.
      AuthenticatorActivityBase_MembersInjector.injectM_accountInfoRepository(instance, accountInfoRepositoryImplProvider.get());
      AuthenticatorActivityBase_MembersInjector.injectM_sharedPreferencesManager(instance, SingletonProviderModule_ProvidessSharedPrefsFactory.providessSharedPrefs(singletonProviderModule));
      ValidateAccountActivity_MembersInjector.injectM_accountInfoRepository(instance, accountInfoRepositoryImplProvider.get());
      ValidateAccountActivity_MembersInjector.injectM_overrideProvider(instance, overrideProviderImplProvider.get());
      // The view model is built by validateAccountActivityViewModel() on every injection, so each
      // activity instance gets the result of a fresh call.
      ValidateAccountActivity_MembersInjector.injectM_validateAccountActivityViewModel(instance, validateAccountActivityViewModel());
      return instance;
    }

    public final AccountDiscoveryActivity injectAccountDiscoveryActivity(
        AccountDiscoveryActivity instance) {
      BasicActivity_MembersInjector.injectAppSettingsProvider(instance, appSettingsProviderImplProvider.get());
      CytefenActivityBase_MembersInjector.injectAuthProvider(instance, authProviderImplProvider.get());
      CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance, appIntentProviderImplProvider.get());
      CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance, permissionsDataProvider());
      AccountDiscoveryActivity_MembersInjector.injectAccountInfoRepository(instance, accountInfoRepositoryImplProvider.get());
      return instance;
    }

    /**
     * A service, so there are no activity base injectors. It gets only the account repository and
     * the push notifications manager.
     */
    public final AuthenticatorService injectAuthenticatorService(AuthenticatorService instance) {
      AuthenticatorService_MembersInjector.injectM_accountInfoRepository(instance, accountInfoRepositoryImplProvider.get());
      AuthenticatorService_MembersInjector.injectM_pushNotificationsManager(instance, pushNotificationsManagerProvider.get());
      return instance;
    }

    /**
     * The listener receives only the push notifications manager, read from its provider each time
     * a listener is injected.
     */
    public final GoogleNotifications.GoogleNotificationListener injectGoogleNotificationListener(
        GoogleNotifications.GoogleNotificationListener instance) {
      GoogleNotifications_GoogleNotificationListener_MembersInjector.injectM_pushNotificationsManager(instance, pushNotificationsManagerProvider.get());
      return instance;
    }
  }
}
