package com.cytefen.android.di;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;

import com.google.common.collect.ImmutableMap;
import com.cytefen.android.AppController;
import com.cytefen.android.SharedPreferencesManager;
import com.cytefen.android.accounts.CytefenAccountManager;
import com.cytefen.android.apiclientprovider.captcha.GoogleReCaptchaExecutable;
import com.cytefen.android.apiclientprovider.captcha.ReCaptchaExecutable;
import com.cytefen.android.apiclientprovider.captcha.ReCaptchaExecutableProvider;
import com.cytefen.android.apiclientprovider.di.ApiClientProviderModule;
import com.cytefen.android.auth.AuthComponent;
import com.cytefen.android.auth.AuthViewModel;
import com.cytefen.android.auth.AuthViewModel_Factory;
import com.cytefen.android.auth.ValidateAccountActivityViewModel;
import com.cytefen.android.auth.ui.AddAccountActivity;
import com.cytefen.android.auth.ui.AddAccountActivity_MembersInjector;
import com.cytefen.android.auth.ui.AuthenticatorActivityBase_MembersInjector;
import com.cytefen.android.auth.ui2.LoginStartFragment;
import com.cytefen.android.auth.ui2.LoginStartFragment_MembersInjector;
import com.cytefen.android.auth.ui2.PasswordFragment;
import com.cytefen.android.auth.ui2.PasswordFragment_MembersInjector;
import com.cytefen.android.auth.ui2.SignupAndLoginFragment;
import com.cytefen.android.auth.ui2.SignupAndLoginFragment_MembersInjector;
import com.cytefen.android.auth.ui2.ThankYouFragment;
import com.cytefen.android.auth.ui2.ThankYouFragment_MembersInjector;
import com.cytefen.android.domain.home.HasPendingItemsUseCase;
import com.cytefen.android.framework.activity.BasicActivity_MembersInjector;
import com.cytefen.android.framework.di.DelegateWorkerFactory;
import com.cytefen.android.framework.di.FrameworkModule;
import com.cytefen.android.framework.glide.GlideRequests;
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider;
import com.cytefen.android.framework.providers.LocalDataInfoProvider;
import com.cytefen.android.framework.providers.NetworkStatusProviderImpl;
import com.cytefen.android.framework.providers.PermissionsDataProvider;
import com.cytefen.android.framework.sheetengine.SheetEngineProviderImpl;
import com.cytefen.android.providers.ActionableNotificationProviderImpl;
import com.cytefen.android.providers.AppIntentProviderImpl;
import com.cytefen.android.providers.AppSettingsProviderImpl;
import com.cytefen.android.providers.AuthProviderImpl;
import com.cytefen.android.providers.MetricsProviderImpl;
import com.cytefen.android.providers.OverrideProviderImpl;
import com.cytefen.android.providers.SharedPreferencesProviderImpl;
import com.cytefen.android.pushnotifications.PushNotificationWorker;
import com.cytefen.android.pushnotifications.PushNotificationsManager;
import com.cytefen.android.repositories.CytefenRoomDatabase;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepositoryImpl;
import com.cytefen.android.repositories.contacts.ContactsRefreshWorker;
import com.cytefen.android.repositories.contacts.ContactsRepositoryImpl;
import com.cytefen.android.repositories.conversations.AsyncCommentAttachmentRepositoryImpl;
import com.cytefen.android.repositories.conversations.AsyncConversationsRepositoryImpl;
import com.cytefen.android.repositories.conversations.data.AsyncCommentAttachmentTaskDataSourceImpl;
import com.cytefen.android.repositories.conversations.data.AsyncConversationTaskDataSourceImpl;
import com.cytefen.android.repositories.conversations.work.CommentAttachmentSubmitWorker;
import com.cytefen.android.repositories.conversations.work.ConversationSubmitWorker;
import com.cytefen.android.repositories.conversations.work.DeleteAsyncCommentAndAttachmentsWorker;
import com.cytefen.android.repositories.di.CoroutineScopesModule;
import com.cytefen.android.repositories.di.DispatchersModule;
import com.cytefen.android.repositories.di.DispatchersModule_ProvidesIoDispatcherFactory;
import com.cytefen.android.repositories.di.RepositoriesProvisionsModule;
import com.cytefen.android.repositories.di.SingletonDatabaseModule;
import com.cytefen.android.repositories.forms.FormsRepositoryImpl;
import com.cytefen.android.repositories.forms.work.FormSubmitWorker;
import com.cytefen.android.repositories.licenserequest.LicenseRequestsRepositoryImpl;
import com.cytefen.android.repositories.localsettings.LocalSettingsRepositoryImpl;
import com.cytefen.android.repositories.manager.UserDataProviderImpl;
import com.cytefen.android.repositories.notifications.NotificationsRepositoryImpl;
import com.cytefen.android.repositories.notifications.data.NotificationTasksDataSourceImpl;
import com.cytefen.android.repositories.notifications.work.DeleteNotificationWorker;
import com.cytefen.android.repositories.pushnotifications.PushNotificationsRepositoryImpl;
import com.cytefen.android.repositories.pushnotifications.PushReplyWorker;
import com.cytefen.devtools.featureflags.FeatureFlagsProvider;
import com.cytefen.devtools.featureflags.SharedPreferenceHelper;
import com.squareup.moshi.Moshi;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.Map;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

public final class DaggerAppComponent {

  /**
   * Each create() returns a new AuthComponentImpl tied to the one AppComponentImpl held here.
   */
  public static final class AuthComponentFactory implements AuthComponent.Factory {
    public final AppComponentImpl appComponentImpl;

    public AuthComponentFactory(AppComponentImpl appComponentImpl) {
      this.appComponentImpl = appComponentImpl;
    }

    @Override
    public AuthComponent create(AddAccountActivity.AccountFragmentHost accountFragmentHost,
        boolean isGoogleAllowed) {
      // A null host fails here with a NullPointerException before any component is built.
      Preconditions.checkNotNull(accountFragmentHost);
      // isGoogleAllowed is boxed before this check, so it cannot be null here.
      Preconditions.checkNotNull(isGoogleAllowed);
      return new AuthComponentImpl(appComponentImpl,accountFragmentHost,isGoogleAllowed);
    }
  }

  /**
   * Holds the auth-flow bindings for one host and one isGoogleAllowed value. App-wide objects are
   * read from appComponentImpl.
   */
  public static final class AuthComponentImpl implements AuthComponent {
    public final AppComponentImpl appComponentImpl;

    public Provider<AddAccountActivity.AccountFragmentHost> accountHostProvider;

    public Provider<Boolean> isGoogleAllowedByServerProvider;

    public Provider<AuthViewModel> authViewModelProvider;

    private AuthComponentImpl(AppComponentImpl appComponentImpl,
        AddAccountActivity.AccountFragmentHost accountFragmentHost, boolean isGoogleAllowed) {
      this.appComponentImpl = appComponentImpl;

      // Providers are assigned here, in the constructor, so they are never null when an inject
      // method runs.
      initialize(accountFragmentHost, isGoogleAllowed);

    }

    /**
     * This is not cached: each call wraps the current form and comment-attachment repositories in
     * a new HasPendingItemsUseCase.
     */
    public final HasPendingItemsUseCase hasPendingItemsUseCase() {
      return new HasPendingItemsUseCase(appComponentImpl.formsRepositoryImplProvider.get(), appComponentImpl.asyncCommentAttachmentRepositoryImplProvider.get());
    }

    @SuppressWarnings("unchecked")
    public final void initialize(final AddAccountActivity.AccountFragmentHost accountFragmentHost,
        final Boolean isGoogleAllowed) {
      // Both inputs are fixed for the life of this component; every get() returns the same host
      // and flag.
      this.accountHostProvider = InstanceFactory.create(accountFragmentHost);
      this.isGoogleAllowedByServerProvider = InstanceFactory.create(isGoogleAllowed);
      // DoubleCheck caches the view model for the life of this AuthComponentImpl, so the activity
      // and every fragment injected from the same component share one AuthViewModel. A second
      // component from the factory gets its own. The raw Provider cast lets the
      // implementation-typed account provider be passed where the factory expects a different type
      // argument, which is why the method suppresses unchecked warnings.
      this.authViewModelProvider = DoubleCheck.provider(AuthViewModel_Factory.create(appComponentImpl.provideEnvironmentSettingsProvider, accountHostProvider, (Provider) appComponentImpl.accountInfoRepositoryImplProvider, isGoogleAllowedByServerProvider));
    }

    @Override
    public void inject(AddAccountActivity addAccountActivity) {
      injectAddAccountActivity(addAccountActivity);
    }

    @Override
    public void inject(LoginStartFragment loginStartFragment) {
      injectLoginStartFragment(loginStartFragment);
    }

    @Override
    public void inject(SignupAndLoginFragment signupAndLoginFragment) {
      injectSignupAndLoginFragment(signupAndLoginFragment);
    }

    @Override
    public void inject(PasswordFragment passwordFragment) {
      injectPasswordFragment(passwordFragment);
    }

    @Override
    public void inject(ThankYouFragment thankYouFragment) {
      injectThankYouFragment(thankYouFragment);
    }

    /**
     * Members are set base class first (BasicActivity, then AuthenticatorActivityBase), then
     * AddAccountActivity's own fields.
     */
    public final AddAccountActivity injectAddAccountActivity(AddAccountActivity instance) {
      BasicActivity_MembersInjector.injectAppSettingsProvider(instance, appComponentImpl.appSettingsProviderImplProvider.get());
      AuthenticatorActivityBase_MembersInjector.injectM_metricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
      AuthenticatorActivityBase_MembersInjector.injectM_accountInfoRepository(instance, appComponentImpl.accountInfoRepositoryImplProvider.get());
      // This calls the module method on every injection instead of reading
      // providessSharedPrefsProvider.
      AuthenticatorActivityBase_MembersInjector.injectM_sharedPreferencesManager(instance, SingletonProviderModule_ProvidessSharedPrefsFactory.providessSharedPrefs(appComponentImpl.singletonProviderModule));
      AddAccountActivity_MembersInjector.injectM_authViewModel(instance, authViewModelProvider.get());
      // This also goes straight to the module method, while the view model above received
      // provideEnvironmentSettingsProvider.
      AddAccountActivity_MembersInjector.injectM_environmentSettingsProvider(instance, SingletonProviderModule_ProvideEnvironmentSettingsProviderFactory.provideEnvironmentSettingsProvider(appComponentImpl.singletonProviderModule));
      AddAccountActivity_MembersInjector.injectM_accountInfoRepository(instance, appComponentImpl.accountInfoRepositoryImplProvider.get());
      AddAccountActivity_MembersInjector.injectM_authProvider(instance, appComponentImpl.authProviderImplProvider.get());
      AddAccountActivity_MembersInjector.injectM_reCaptchaExecutableProvider(instance, appComponentImpl.provideRecaptchaClientProvider.get());
      // hasPendingItemsUseCase() builds a new use case for each injected activity.
      AddAccountActivity_MembersInjector.injectPendingItemsUseCase(instance, hasPendingItemsUseCase());
      return instance;
    }

    public final LoginStartFragment injectLoginStartFragment(LoginStartFragment instance) {
      LoginStartFragment_MembersInjector.injectViewModel(instance, authViewModelProvider.get());
      LoginStartFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
      return instance;
    }

    public final SignupAndLoginFragment injectSignupAndLoginFragment(SignupAndLoginFragment instance) {
      SignupAndLoginFragment_MembersInjector.injectViewModel(instance, authViewModelProvider.get());
      SignupAndLoginFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
      return instance;
    }

    public final PasswordFragment injectPasswordFragment(PasswordFragment instance) {
      PasswordFragment_MembersInjector.injectViewModel(instance, authViewModelProvider.get());
      PasswordFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
      return instance;
    }

    /**
     * This fragment receives only metrics and never touches authViewModelProvider.
     */
    public final ThankYouFragment injectThankYouFragment(ThankYouFragment instance) {
      ThankYouFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
      return instance;
    }
  }

  /**
   * Holds the app-wide provider graph. Accessors without a provider field build a new object on
   * each call.
   */
  public static final class AppComponentImpl implements AppComponent {
    /**
     * This self-reference lets nested code use the same appComponentImpl name as
     * AuthComponentImpl.
     */
    public final AppComponentImpl appComponentImpl = this;

    public final AndroidWorkModule androidWorkModule;

    public final SingletonProviderModule singletonProviderModule;

    public final DispatchersModule dispatchersModule;

    public final Context applicationContext;

    public Provider<AppController> appControllerProvider;

    public Provider<Context> applicationContextProvider;

    public Provider<CoroutineDispatcher> providesIoDispatcherProvider;

    public Provider<CoroutineDispatcher> providesDefaultDispatcherProvider;

    public Provider<CoroutineScope> provideApplicationCoroutineScopeProvider;

    public Provider<MetricsProviderImpl> metricsProviderImplProvider;

    public Provider<Moshi> provideMoshiProvider;

    public Provider<CytefenRoomDatabase> provideCytefenRoomDatabaseProvider;

    public Provider<CytefenAccountManager> provideAccountManagerProvider;

    public Provider<SharedPreferencesManager> providessSharedPrefsProvider;

    public Provider<AppSettingsProviderImpl> appSettingsProviderImplProvider;

    public Provider<EnvironmentSettingsProvider> provideEnvironmentSettingsProvider;

    public Provider<LocalSettingsRepositoryImpl> localSettingsRepositoryImplProvider;

    public Provider<SheetEngineProviderImpl> sheetEngineProviderImplProvider;

    public Provider<FeatureFlagsProvider> provideFeatureFlagsProvider;

    public Provider<GoogleReCaptchaExecutable> googleReCaptchaExecutableProvider;

    public Provider<ReCaptchaExecutable> bindReCaptchaExecutableProvider;

    public Provider<ReCaptchaExecutableProvider> provideRecaptchaClientProvider;

    public Provider<OverrideProviderImpl> overrideProviderImplProvider;

    public Provider<AccountInfoRepositoryImpl> accountInfoRepositoryImplProvider;

    public Provider<AuthProviderImpl> authProviderImplProvider;

    public Provider<FormsRepositoryImpl> formsRepositoryImplProvider;

    public Provider<AsyncCommentAttachmentRepositoryImpl> asyncCommentAttachmentRepositoryImplProvider;

    public Provider<ContactsRepositoryImpl> contactsRepositoryImplProvider;

    public Provider<AppIntentProviderImpl> appIntentProviderImplProvider;

    public Provider<ActionableNotificationProviderImpl> actionableNotificationProviderImplProvider;

    public Provider<PushNotificationsManager> pushNotificationsManagerProvider;

    public Provider<LocalDataInfoProvider> provideLocalDataInfoProvider;

    public Provider<UserDataProviderImpl> userDataProviderImplProvider;

    public Provider<Function0<Long>> provideGetCurrentTimeMillisProvider;

    public Provider<PushNotificationsRepositoryImpl> pushNotificationsRepositoryImplProvider;

    public Provider<SharedPreferenceHelper> sharedPreferenceHelperProvider;

    public Provider<SharedPreferencesProviderImpl> sharedPreferencesProviderImplProvider;

    public Provider<WorkManager> provideWorkManagerProvider;

    public Provider<NetworkStatusProviderImpl> networkStatusProviderImplProvider;

    public Provider<NotificationTasksDataSourceImpl> notificationTasksDataSourceImplProvider;

    public Provider<NotificationsRepositoryImpl> notificationsRepositoryImplProvider;

    public Provider<AsyncConversationTaskDataSourceImpl> asyncConversationTaskDataSourceImplProvider;

    public Provider<AsyncConversationsRepositoryImpl> asyncConversationsRepositoryImplProvider;

    public Provider<AsyncCommentAttachmentTaskDataSourceImpl> asyncCommentAttachmentTaskDataSourceImplProvider;

    public Provider<GlideRequests> provideGlideRequestsProvider;

    public Provider<DeleteNotificationWorker.Factory> factoryProvider;

    public Provider<ContactsRefreshWorker.Factory> factoryProvider2;

    public Provider<FormSubmitWorker.Factory> factoryProvider3;

    public Provider<PushReplyWorker.Factory> factoryProvider4;

    public Provider<PushNotificationWorker.Factory> factoryProvider5;

    public Provider<ConversationSubmitWorker.Factory> factoryProvider6;

    public Provider<CommentAttachmentSubmitWorker.Factory> factoryProvider7;

    public Provider<DeleteAsyncCommentAndAttachmentsWorker.Factory> factoryProvider8;

    public AppComponentImpl(ApiClientProviderModule apiClientProviderModule,
        SingletonDatabaseModule singletonDatabaseModule,
        SingletonProviderModule singletonProviderModuleParam,
        RepositoriesProvisionsModule repositoriesProvisionsModule,
        AndroidWorkModule androidWorkModuleParam, DispatchersModule dispatchersModuleParam,
        CoroutineScopesModule coroutineScopesModule, FrameworkModule frameworkModule,
        DevToolsModule devToolsModule, Context applicationContextParam,
        AppController appControllerParam) {
      // These modules and the context are stored before initialization because the accessor
      // methods below use them.
      this.androidWorkModule = androidWorkModuleParam;
      this.singletonProviderModule = singletonProviderModuleParam;
      this.dispatchersModule = dispatchersModuleParam;
      this.applicationContext = applicationContextParam;

      // All Provider fields start out null, so both initialization steps must finish here, in this
      // order, before any accessor or inject method reads them.
      initialize(apiClientProviderModule, singletonDatabaseModule, singletonProviderModuleParam, repositoriesProvisionsModule, androidWorkModuleParam, dispatchersModuleParam, coroutineScopesModule, frameworkModule, devToolsModule, applicationContextParam, appControllerParam);
      initialize2(apiClientProviderModule, singletonDatabaseModule, singletonProviderModuleParam, repositoriesProvisionsModule, androidWorkModuleParam, dispatchersModuleParam, coroutineScopesModule, frameworkModule, devToolsModule, applicationContextParam, appControllerParam);

    }

    /**
     * A new map is built on every call, but the values are the shared provider fields, so worker
     * factories are not rebuilt with it.
     */
    @SuppressWarnings("unchecked")
    public final Map<Class<? extends ListenableWorker>, javax.inject.Provider<DelegateWorkerFactory>> mapOfClassOfAndProviderOfDelegateWorkerFactory(
        ) {
      // The keys must stay distinct, because ImmutableMap's build() throws on a duplicate key. The
      // expected size of 8 matches the eight puts; it is only a sizing hint, but keep it in step
      // when a worker is added. The raw casts widen each worker-specific factory provider to
      // Provider<DelegateWorkerFactory>.
      return ImmutableMap.<Class<? extends ListenableWorker>, javax.inject.Provider<DelegateWorkerFactory>>builderWithExpectedSize(8).put(DeleteNotificationWorker.class, (javax.inject.Provider) factoryProvider).put(ContactsRefreshWorker.class, (javax.inject.Provider) factoryProvider2).put(FormSubmitWorker.class, (javax.inject.Provider) factoryProvider3).put(PushReplyWorker.class, (javax.inject.Provider) factoryProvider4).put(PushNotificationWorker.class, (javax.inject.Provider) factoryProvider5).put(ConversationSubmitWorker.class, (javax.inject.Provider) factoryProvider6).put(CommentAttachmentSubmitWorker.class, (javax.inject.Provider) factoryProvider7).put(DeleteAsyncCommentAndAttachmentsWorker.class, (javax.inject.Provider) factoryProvider8).build();
    }

    /**
     * Each call creates a new SingletonWorkerFactory over a freshly built map.
     */
    public final SingletonWorkerFactory singletonWorkerFactory() {
      return new SingletonWorkerFactory(mapOfClassOfAndProviderOfDelegateWorkerFactory());
    }

    /**
     * Each call builds a new Configuration around a new worker factory.
     */
    public final Configuration configuration() {
      return AndroidWorkModule_ProvideWorkManagerConfigurationFactory.provideWorkManagerConfiguration(androidWorkModule, singletonWorkerFactory());
    }

    public final PermissionsDataProvider permissionsDataProvider() {
      // The shared-preferences manager comes straight from the module method, not from
      // providessSharedPrefsProvider.
      return SingletonProviderModule_ProvidePermissionsDataFactory.providePermissionsData(singletonProviderModule, SingletonProviderModule_ProvidessSharedPrefsFactory.providessSharedPrefs(singletonProviderModule));
    }

    public final ValidateAccountActivityViewModel validateAccountActivityViewModel() {
      // Each call creates a new view model; only the repository comes from a shared provider.
      return new ValidateAccountActivityViewModel(accountInfoRepositoryImplProvider.get());
    }

    public final LicenseRequestsRepositoryImpl licenseRequestsRepositoryImpl() {
      // Each call creates a new repository on the IO dispatcher taken straight from
      // dispatchersModule, not from providesIoDispatcherProvider.
      return new LicenseRequestsRepositoryImpl(authProviderImplProvider.get(), DispatchersModule_ProvidesIoDispatcherFactory.providesIoDispatcher(dispatchersModule));
    }
  }
}
