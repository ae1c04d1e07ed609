package com.cytefen.android.di;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import com.cytefen.android.activity.dashboard.DashboardControllerFactory;
import com.cytefen.android.activity.form.WebFormControllerFactory;
import com.cytefen.android.activity.workapp.di.WorkAppComponent;
import com.cytefen.android.activity.workapp.di.WorkAppPageComponent;
import com.cytefen.android.activity.workapp.di.WorkAppPageModule;
import com.cytefen.android.activity.workapp.pages.EmptyStateControllerFactory;
import com.cytefen.android.activity.workapp.pages.UnsupportedPageControllerFactory;
import com.cytefen.android.activity.workapp.pages.WorkAppDashboardPage;
import com.cytefen.android.activity.workapp.pages.WorkAppDashboardPage_MembersInjector;
import com.cytefen.android.activity.workapp.pages.WorkAppEmptyPage;
import com.cytefen.android.activity.workapp.pages.WorkAppEmptyPage_MembersInjector;
import com.cytefen.android.activity.workapp.pages.WorkAppGridController;
import com.cytefen.android.activity.workapp.pages.WorkAppGridPage_MembersInjector;
import com.cytefen.android.activity.workapp.pages.WorkAppListActionViewPage;
import com.cytefen.android.activity.workapp.pages.WorkAppListActionViewPage_MembersInjector;
import com.cytefen.android.activity.workapp.pages.WorkAppNativeFormPage;
import com.cytefen.android.activity.workapp.pages.WorkAppNativeFormPage_Factory;
import com.cytefen.android.activity.workapp.pages.WorkAppNativeFormPage_MembersInjector;
import com.cytefen.android.activity.workapp.pages.WorkAppPage_MembersInjector;
import com.cytefen.android.activity.workapp.pages.WorkAppPortfolioProjectsPage;
import com.cytefen.android.activity.workapp.pages.WorkAppPortfolioProjectsPage_Factory;
import com.cytefen.android.activity.workapp.pages.WorkAppPortfolioProjectsPage_MembersInjector;
import com.cytefen.android.activity.workapp.pages.WorkAppReportPage;
import com.cytefen.android.activity.workapp.pages.WorkAppReportPage_MembersInjector;
import com.cytefen.android.activity.workapp.pages.WorkAppSheetPage;
import com.cytefen.android.activity.workapp.pages.WorkAppSheetPage_MembersInjector;
import com.cytefen.android.activity.workapp.pages.WorkAppUnsupportedPage;
import com.cytefen.android.activity.workapp.pages.WorkAppUnsupportedPage_Factory;
import com.cytefen.android.activity.workapp.pages.WorkAppUnsupportedPage_MembersInjector;
import com.cytefen.android.activity.workapp.pages.WorkAppWebContentPage;
import com.cytefen.android.activity.workapp.pages.WorkAppWebContentPage_Factory;
import com.cytefen.android.activity.workapp.pages.WorkAppWebContentPage_MembersInjector;
import com.cytefen.android.activity.workapp.pages.WorkAppWebFormPage;
import com.cytefen.android.activity.workapp.pages.WorkAppWebFormPage_Factory;
import com.cytefen.android.activity.workapp.pages.WorkAppWebFormPage_MembersInjector;
import com.cytefen.android.activity.workapp.portfolio.PortfolioProjectsControllerFactory;
import com.cytefen.android.apiclientprovider.dto.WorkAppData;
import com.cytefen.android.metrics.WorkAppMetricReporter;
import com.cytefen.android.model.Dashboard;
import com.cytefen.android.model.ReportGrid;
import com.cytefen.android.model.Session;
import com.cytefen.android.model.SheetGrid;
import com.cytefen.android.repositories.listactionview.ListActionViewRepository;
import com.cytefen.android.templategallery.TemplateGalleryViewModel;
import com.cytefen.android.templategallery.TemplateGalleryViewModel_Factory;
import com.cytefen.android.templategallery.TemplateGalleryViewModel_Factory_Impl;
import com.cytefen.android.templategallery.di.TemplateGalleryComponent;
import com.cytefen.android.webview.di.WebViewComponent;
import com.cytefen.android.webview.view.CytefenWebView;
import com.cytefen.android.webview.view.CytefenWebView_MembersInjector;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DaggerAppComponent {
  public static final class WorkAppPageComponentImpl implements WorkAppPageComponent {
    public final WorkAppData.Page page;

    public final AppComponentImpl appComponentImpl;

    public final SessionComponentImpl sessionComponentImpl;

    public final Boolean isPreview;

    public final WorkAppData.Persona persona;

    public final WorkAppComponentImpl workAppComponentImpl;

    public Provider<Dashboard> dashboardObjectProvider;

    public Provider<WorkAppMetricReporter> metricReporterProvider;

    public Provider<DashboardControllerFactory> dashboardControllerFactoryProvider;

    public final Bundle savedState;

    public Provider<SheetGrid> sheetObjectProvider;

    public Provider<ReportGrid> reportObjectProvider;

    public Provider<SheetGrid> sheetObjectForListActionViewProvider;

    public Provider<WorkAppGridController.WorkAppGridControllerFactory> workAppGridControllerFactoryProvider;

    public Provider<EmptyStateControllerFactory> emptyStateControllerFactoryProvider;

    public Provider<UnsupportedPageControllerFactory> unsupportedPageControllerFactoryProvider;

    public Provider<String> formPublishKeyProvider;

    public Provider<String> formQueryStringProvider;

    public Provider<WebFormControllerFactory> webFormControllerFactoryProvider;

    public Provider<PortfolioProjectsControllerFactory> portfolioProjectsControllerFactoryProvider;

    public Provider<ListActionViewRepository> listActionViewConfigRepositoryProvider;

    /**
     * Each new*Page method creates a fresh instance through its _Factory and returns that same
     * object after member injection. No instance is reused between calls.
     */
    @Override
    public WorkAppUnsupportedPage newUnsupportedPage() {
      return injectWorkAppUnsupportedPage(WorkAppUnsupportedPage_Factory.newInstance());
    }

    @Override
    public WorkAppWebContentPage newWorkAppWebContentPage() {
      return injectWorkAppWebContentPage(WorkAppWebContentPage_Factory.newInstance());
    }

    @Override
    public WorkAppWebFormPage newWorkAppWebFormPage() {
      return injectWorkAppWebFormPage(WorkAppWebFormPage_Factory.newInstance());
    }

    @Override
    public WorkAppNativeFormPage newWorkAppNativeFormPage() {
      return injectWorkAppNativeFormPage(WorkAppNativeFormPage_Factory.newInstance());
    }

    @Override
    public WorkAppPortfolioProjectsPage newWorkAppPortfolioProjectsPage() {
      return injectWorkAppPortfolioProjectsPage(WorkAppPortfolioProjectsPage_Factory.newInstance());
    }

    /**
     * Every page injector runs the three base WorkAppPage members first (saved state, page, metric
     * reporter), then the subtype's own members. Any new page type should keep that prefix.
     */
    public final WorkAppDashboardPage injectWorkAppDashboardPage(WorkAppDashboardPage instance) {
      WorkAppPage_MembersInjector.injectSavedState(instance, savedState);
      WorkAppPage_MembersInjector.injectPage(instance, page);
      // get() is called once per injected page. Whether two pages receive the same reporter
      // depends on how the provider is bound, not on this method.
      WorkAppPage_MembersInjector.injectWorkAppMetricReporter(instance, metricReporterProvider.get());
      WorkAppDashboardPage_MembersInjector.injectDashboardFactory(instance, dashboardControllerFactoryProvider.get());
      // The session comes from the field of the enclosing work-app component, so every page built
      // under one WorkAppComponentImpl receives the same Session instance that was passed to
      // WorkAppComponentFactory.create.
      WorkAppDashboardPage_MembersInjector.injectSession(instance, workAppComponentImpl.session);
      WorkAppDashboardPage_MembersInjector.injectDashboard(instance, dashboardObjectProvider.get());
      WorkAppDashboardPage_MembersInjector.injectManifest(instance, workAppComponentImpl.manifest);
      return instance;
    }

    /**
     * Sheet, report and list-action-view pages share the same WorkAppGridPage member set and
     * differ only in their final model-specific injections.
     */
    public final WorkAppSheetPage injectWorkAppSheetPage(WorkAppSheetPage instance) {
      WorkAppPage_MembersInjector.injectSavedState(instance, savedState);
      WorkAppPage_MembersInjector.injectPage(instance, page);
      WorkAppPage_MembersInjector.injectWorkAppMetricReporter(instance, metricReporterProvider.get());
      WorkAppGridPage_MembersInjector.injectControllerFactory(instance, workAppGridControllerFactoryProvider.get());
      WorkAppGridPage_MembersInjector.injectSession(instance, workAppComponentImpl.session);
      WorkAppGridPage_MembersInjector.injectManifest(instance, workAppComponentImpl.manifest);
      WorkAppGridPage_MembersInjector.injectPersona(instance, persona);
      WorkAppGridPage_MembersInjector.injectIntent(instance, workAppComponentImpl.startingIntent);
      WorkAppGridPage_MembersInjector.injectSheetEngineProvider(instance, appComponentImpl.sheetEngineProviderImplProvider.get());
      WorkAppGridPage_MembersInjector.injectIsPreview(instance, isPreview);
      WorkAppSheetPage_MembersInjector.injectSheet(instance, sheetObjectProvider.get());
      return instance;
    }

    public final WorkAppReportPage injectWorkAppReportPage(WorkAppReportPage instance) {
      WorkAppPage_MembersInjector.injectSavedState(instance, savedState);
      WorkAppPage_MembersInjector.injectPage(instance, page);
      WorkAppPage_MembersInjector.injectWorkAppMetricReporter(instance, metricReporterProvider.get());
      WorkAppGridPage_MembersInjector.injectControllerFactory(instance, workAppGridControllerFactoryProvider.get());
      WorkAppGridPage_MembersInjector.injectSession(instance, workAppComponentImpl.session);
      WorkAppGridPage_MembersInjector.injectManifest(instance, workAppComponentImpl.manifest);
      WorkAppGridPage_MembersInjector.injectPersona(instance, persona);
      WorkAppGridPage_MembersInjector.injectIntent(instance, workAppComponentImpl.startingIntent);
      WorkAppGridPage_MembersInjector.injectSheetEngineProvider(instance, appComponentImpl.sheetEngineProviderImplProvider.get());
      WorkAppGridPage_MembersInjector.injectIsPreview(instance, isPreview);
      WorkAppReportPage_MembersInjector.injectReport(instance, reportObjectProvider.get());
      return instance;
    }

    public final WorkAppListActionViewPage injectWorkAppListActionViewPage(WorkAppListActionViewPage instance) {
      WorkAppPage_MembersInjector.injectSavedState(instance, savedState);
      WorkAppPage_MembersInjector.injectPage(instance, page);
      WorkAppPage_MembersInjector.injectWorkAppMetricReporter(instance, metricReporterProvider.get());
      WorkAppGridPage_MembersInjector.injectControllerFactory(instance, workAppGridControllerFactoryProvider.get());
      WorkAppGridPage_MembersInjector.injectSession(instance, workAppComponentImpl.session);
      WorkAppGridPage_MembersInjector.injectManifest(instance, workAppComponentImpl.manifest);
      WorkAppGridPage_MembersInjector.injectPersona(instance, persona);
      WorkAppGridPage_MembersInjector.injectIntent(instance, workAppComponentImpl.startingIntent);
      WorkAppGridPage_MembersInjector.injectSheetEngineProvider(instance, appComponentImpl.sheetEngineProviderImplProvider.get());
      WorkAppGridPage_MembersInjector.injectIsPreview(instance, isPreview);
      // The list-action-view page draws its sheet from sheetObjectForListActionViewProvider, a
      // different provider from sheetObjectProvider used by the sheet page.
      WorkAppListActionViewPage_MembersInjector.injectSheet(instance, sheetObjectForListActionViewProvider.get());
      WorkAppListActionViewPage_MembersInjector.injectListActionViewRepository(instance, listActionViewConfigRepositoryProvider.get());
      return instance;
    }

    public final WorkAppEmptyPage injectWorkAppEmptyPage(WorkAppEmptyPage instance) {
      WorkAppPage_MembersInjector.injectSavedState(instance, savedState);
      WorkAppPage_MembersInjector.injectPage(instance, page);
      // Empty and unsupported pages take Resources from the work-app component, not a
      // session-level source, so they resolve strings against the Resources given at work-app
      // creation.
      WorkAppPage_MembersInjector.injectWorkAppMetricReporter(instance, metricReporterProvider.get());
      WorkAppEmptyPage_MembersInjector.injectControllerFactory(instance, emptyStateControllerFactoryProvider.get());
      WorkAppEmptyPage_MembersInjector.injectManifest(instance, workAppComponentImpl.manifest);
      WorkAppEmptyPage_MembersInjector.injectResources(instance, workAppComponentImpl.resources);
      return instance;
    }

    public final WorkAppUnsupportedPage injectWorkAppUnsupportedPage(WorkAppUnsupportedPage instance) {
      WorkAppPage_MembersInjector.injectSavedState(instance, savedState);
      WorkAppPage_MembersInjector.injectPage(instance, page);
      WorkAppPage_MembersInjector.injectWorkAppMetricReporter(instance, metricReporterProvider.get());
      WorkAppUnsupportedPage_MembersInjector.injectControllerFactory(instance, unsupportedPageControllerFactoryProvider.get());
      WorkAppUnsupportedPage_MembersInjector.injectManifest(instance, workAppComponentImpl.manifest);
      WorkAppUnsupportedPage_MembersInjector.injectResources(instance, workAppComponentImpl.resources);
      return instance;
    }

    public final WorkAppWebContentPage injectWorkAppWebContentPage(WorkAppWebContentPage instance) {
      WorkAppPage_MembersInjector.injectSavedState(instance, savedState);
      WorkAppPage_MembersInjector.injectPage(instance, page);
      WorkAppPage_MembersInjector.injectWorkAppMetricReporter(instance, metricReporterProvider.get());
      WorkAppWebContentPage_MembersInjector.injectControllerFactory(instance, sessionComponentImpl.externalUrlControllerFactoryProvider.get());
      // The API client is obtained by calling the network module method directly on each injection
      // rather than through a stored provider. Each page therefore gets whatever that method
      // returns at that moment.
      WorkAppWebContentPage_MembersInjector.injectApiClientProvider(instance, NetworkModule_ProvideApiClientFactory.provideApiClient(sessionComponentImpl.networkModule));
      WorkAppWebContentPage_MembersInjector.injectManifest(instance, workAppComponentImpl.manifest);
      WorkAppWebContentPage_MembersInjector.injectPersona(instance, persona);
      WorkAppWebContentPage_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
      return instance;
    }

    public final WorkAppWebFormPage injectWorkAppWebFormPage(WorkAppWebFormPage instance) {
      WorkAppPage_MembersInjector.injectSavedState(instance, savedState);
      WorkAppPage_MembersInjector.injectPage(instance, page);
      WorkAppPage_MembersInjector.injectWorkAppMetricReporter(instance, metricReporterProvider.get());
      WorkAppWebFormPage_MembersInjector.injectControllerFactory(instance, webFormControllerFactoryProvider.get());
      // The web form and native form pages both read formPublishKeyProvider and
      // formQueryStringProvider, so both page types get their key and query string from the same
      // bindings of this component.
      WorkAppWebFormPage_MembersInjector.injectPublishKey(instance, formPublishKeyProvider.get());
      WorkAppWebFormPage_MembersInjector.injectQueryString(instance, formQueryStringProvider.get());
      // As with web content pages, this calls the module method per injection, not a cached
      // provider.
      WorkAppWebFormPage_MembersInjector.injectApiClientProvider(instance, NetworkModule_ProvideApiClientFactory.provideApiClient(sessionComponentImpl.networkModule));
      WorkAppWebFormPage_MembersInjector.injectManifest(instance, workAppComponentImpl.manifest);
      WorkAppWebFormPage_MembersInjector.injectPersona(instance, persona);
      return instance;
    }

    public final WorkAppNativeFormPage injectWorkAppNativeFormPage(WorkAppNativeFormPage instance) {
      WorkAppPage_MembersInjector.injectSavedState(instance, savedState);
      WorkAppPage_MembersInjector.injectPage(instance, page);
      WorkAppPage_MembersInjector.injectWorkAppMetricReporter(instance, metricReporterProvider.get());
      // The native form controller factory comes from the session component, while the web form
      // page uses this component's webFormControllerFactoryProvider.
      WorkAppNativeFormPage_MembersInjector.injectControllerFactory(instance, sessionComponentImpl.formControllerFactoryProvider.get());
      WorkAppNativeFormPage_MembersInjector.injectPublishKey(instance, formPublishKeyProvider.get());
      WorkAppNativeFormPage_MembersInjector.injectQueryString(instance, formQueryStringProvider.get());
      WorkAppNativeFormPage_MembersInjector.injectManifest(instance, workAppComponentImpl.manifest);
      return instance;
    }

    public final WorkAppPortfolioProjectsPage injectWorkAppPortfolioProjectsPage(WorkAppPortfolioProjectsPage instance) {
      WorkAppPage_MembersInjector.injectSavedState(instance, savedState);
      WorkAppPage_MembersInjector.injectPage(instance, page);
      WorkAppPage_MembersInjector.injectWorkAppMetricReporter(instance, metricReporterProvider.get());
      WorkAppPortfolioProjectsPage_MembersInjector.injectControllerFactory(instance, portfolioProjectsControllerFactoryProvider.get());
      WorkAppPortfolioProjectsPage_MembersInjector.injectManifest(instance, workAppComponentImpl.manifest);
      return instance;
    }
  }

  public static final class WorkAppPageComponentFactory implements WorkAppPageComponent.Factory {
    public final AppComponentImpl appComponentImpl;

    public final SessionComponentImpl sessionComponentImpl;

    public final WorkAppComponentImpl workAppComponentImpl;

    public WorkAppPageComponentFactory(AppComponentImpl appComponentImpl,
        SessionComponentImpl sessionComponentImpl, WorkAppComponentImpl workAppComponentImpl) {
      this.appComponentImpl = appComponentImpl;
      this.sessionComponentImpl = sessionComponentImpl;
      this.workAppComponentImpl = workAppComponentImpl;
    }

    @Override
    public WorkAppPageComponent create(WorkAppData.Page page, WorkAppData.Persona persona,
        Bundle savedState, boolean isPreview) {
      // savedState is the one argument left unchecked, so a null bundle, as on a first launch with
      // no restored state, passes through and reaches every page's injectSavedState call as null.
      Preconditions.checkNotNull(page);
      Preconditions.checkNotNull(persona);
      Preconditions.checkNotNull(Boolean.valueOf(isPreview));
      // Each create call builds a new WorkAppPageModule and a new component. Pages made from
      // different calls never share this component's fields, even when the page and persona are
      // equal.
      return new WorkAppPageComponentImpl(appComponentImpl, sessionComponentImpl, workAppComponentImpl, new WorkAppPageModule(), page, persona, savedState, isPreview);
    }
  }

  public static final class WorkAppComponentImpl extends WorkAppComponent {
    public final AppComponentImpl appComponentImpl;

    public final SessionComponentImpl sessionComponentImpl;

    /**
     * Self-reference matching the shape of the sibling components. Passing workAppComponentImpl
     * and this are equivalent.
     */
    public final WorkAppComponentImpl workAppComponentImpl = this;

    public Provider<WorkAppData.Manifest> manifestProvider;

    public Provider<Session> sessionProvider;

    public Provider<Intent> startingIntentProvider;

    public final WorkAppData.Manifest manifest;

    public final Session session;

    public final Intent startingIntent;

    public final Resources resources;

    public WorkAppComponentImpl(AppComponentImpl appComponentImpl,
        SessionComponentImpl sessionComponentImpl, WorkAppData.Manifest manifestParam,
        Session sessionParam, Intent startingIntentParam, Resources resourcesParam) {
      this.appComponentImpl = appComponentImpl;
      this.sessionComponentImpl = sessionComponentImpl;
      this.session = sessionParam;
      this.manifest = manifestParam;
      this.startingIntent = startingIntentParam;
      this.resources = resourcesParam;
      // The final fields are assigned before initialize runs. Injection methods read these fields
      // directly, while the InstanceFactory providers built in initialize serve bindings that need
      // a Provider.
      initialize(manifestParam, sessionParam, startingIntentParam, resourcesParam);

    }

    /**
     * InstanceFactory.create rejects null, which is why WorkAppComponentFactory.create checks
     * every argument before calling this constructor.
     */
    public final void initialize(final WorkAppData.Manifest manifestParam,
        final Session sessionParam, final Intent startingIntentParam,
        final Resources resourcesParam) {
      this.manifestProvider = InstanceFactory.create(manifestParam);
      this.sessionProvider = InstanceFactory.create(sessionParam);
      this.startingIntentProvider = InstanceFactory.create(startingIntentParam);
    }

    /**
     * A new factory object is returned on each call. It carries the same parent component
     * references, so components it creates share this work-app scope.
     */
    @Override
    public WorkAppPageComponent.Factory pageComponent$Cytefen_distribution() {
      return new WorkAppPageComponentFactory(appComponentImpl, sessionComponentImpl, workAppComponentImpl);
    }
  }

  public static final class WorkAppComponentFactory implements WorkAppComponent.Factory {
    public final AppComponentImpl appComponentImpl;

    public final SessionComponentImpl sessionComponentImpl;

    public WorkAppComponentFactory(AppComponentImpl appComponentImpl,
        SessionComponentImpl sessionComponentImpl) {
      this.appComponentImpl = appComponentImpl;
      this.sessionComponentImpl = sessionComponentImpl;
    }

    @Override
    public WorkAppComponent create(WorkAppData.Manifest manifest, Session session,
        Intent startingIntent, Resources resources) {
      // Unlike the page factory, all four arguments are required here. A null manifest, session,
      // intent or resources fails at this point, not later inside a page.
      Preconditions.checkNotNull(manifest);
      Preconditions.checkNotNull(session);
      Preconditions.checkNotNull(startingIntent);
      Preconditions.checkNotNull(resources);
      return new WorkAppComponentImpl(appComponentImpl, sessionComponentImpl, manifest, session, startingIntent, resources);
    }
  }

  public static final class WebViewComponentFactory implements WebViewComponent.Factory {
    public final AppComponentImpl appComponentImpl;

    public WebViewComponentFactory(AppComponentImpl appComponentImpl) {
      this.appComponentImpl = appComponentImpl;
    }

    @Override
    public WebViewComponent create() {
      // A new WebViewComponentImpl is returned on each create call. It holds nothing beyond the
      // app component reference.
      return new WebViewComponentImpl(appComponentImpl);
    }
  }

  public static final class WebViewComponentImpl implements WebViewComponent {
    public final AppComponentImpl appComponentImpl;

    /**
     * Self-reference. It is never read in the methods here.
     */
    public final WebViewComponentImpl webViewComponentImpl = this;

    public WebViewComponentImpl(AppComponentImpl appComponentImpl) {
      this.appComponentImpl = appComponentImpl;
    }

    @Override
    public void inject(CytefenWebView cytefenWebView) {
      injectCytefenWebView(cytefenWebView);
    }

    /**
     * The settings provider is obtained from the singleton module method on every injection, so
     * each CytefenWebView is injected separately even when several are created.
     */
    public final CytefenWebView injectCytefenWebView(CytefenWebView instance) {
      CytefenWebView_MembersInjector.injectWebViewSettingsProvider(instance, SingletonProviderModule_ProvideUserAgentSuffixProviderFactory.provideUserAgentSuffixProvider(appComponentImpl.singletonProviderModule));
      return instance;
    }
  }

  public static final class TemplateGalleryComponentImpl implements TemplateGalleryComponent {
    public final AppComponentImpl appComponentImpl;

    public final SessionComponentImpl sessionComponentImpl;

    public final TemplateGalleryComponentImpl templateGalleryComponentImpl = this;

    public Provider<TemplateGalleryViewModel.Factory> factoryProvider;

    public TemplateGalleryViewModel_Factory templateGalleryViewModelProvider;

    public TemplateGalleryComponentImpl(AppComponentImpl appComponentImpl,
        SessionComponentImpl sessionComponentImpl) {
      this.appComponentImpl = appComponentImpl;
      this.sessionComponentImpl = sessionComponentImpl;

      // initialize must run after both parent references are set, since it reads providers from
      // both.
      initialize();

    }

    @SuppressWarnings("unchecked")
    public final void initialize() {
      // The session-scoped providers are cast to raw Provider to fit the create parameters, hence
      // the unchecked suppression. The field is assigned inside the same expression, so it holds
      // the exact TemplateGalleryViewModel_Factory that the assisted factory wraps.
      this.factoryProvider = TemplateGalleryViewModel_Factory_Impl.createFactoryProvider(templateGalleryViewModelProvider = TemplateGalleryViewModel_Factory.create(appComponentImpl.applicationContextProvider, (Provider) sessionComponentImpl.homeRepositoryImplProvider, (Provider) sessionComponentImpl.userSettingsProviderImplProvider, (Provider) sessionComponentImpl.templatesRepositoryImplProvider, appComponentImpl.providesIoDispatcherProvider));
    }
  }
}
