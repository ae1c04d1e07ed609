/*
 * Entry activity that turns an incoming intent into one of four outcomes: exit with a message,
 * hand off to LoginActivity, open the home screen, or resolve a launch link and open its target.
 * onCreate parses the request with RequestParser. When the login controller reports Ready and the
 * request carries no login data, it either resolves the link or launches directly; otherwise it
 * goes to login. resolveLink runs an asynchronous lookup through m_pendingResolveCall and stores
 * the outcome in m_linkResolveResult, which doLaunch later reads through a visitor to pick the
 * screen to start. Inaccessible results are turned into messages by getResultError, or routed to
 * the request-access screen.
 */
package com.cytefen.android.activity.launcher;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.cytefen.android.AppController;
import com.cytefen.android.LoginStateController;
import com.cytefen.android.R;
import com.cytefen.android.Cytefen;
import com.cytefen.android.activity.workapp.WorkAppActivity;
import com.cytefen.android.apiclientprovider.service.SolutionsApiService;
import com.cytefen.android.framework.activity.CytefenActivityBase;
import com.cytefen.android.framework.model.ServerRegion;
import com.cytefen.android.framework.model.CytefenItemId;
import com.cytefen.android.framework.network.CallException;
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider;
import com.cytefen.android.framework.providers.SessionIntentProvider;
import com.cytefen.android.framework.util.DialogTracker;
import com.cytefen.android.framework.util.ErrorUtil;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.metrics.MetricsScreen;
import com.cytefen.android.model.BaseLaunchLink;
import com.cytefen.android.model.Grid;
import com.cytefen.android.model.GridEditor;
import com.cytefen.android.model.LinkResolver;
import com.cytefen.android.model.Locator;
import com.cytefen.android.model.Session;
import com.cytefen.android.model.WorkAppDataObject;
import com.cytefen.android.model.WorkAppPreviewLink;
import com.cytefen.android.providers.MetricsProviderImpl;
import com.cytefen.android.providers.OverrideProviderImpl;
import com.cytefen.android.providers.SessionIntentProviderImpl;
import com.cytefen.android.providers.UserSettingsProviderImpl;
import com.cytefen.android.pushnotifications.PushNotificationsManager;
import com.cytefen.android.repositories.CytefenRoomDatabase;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;
import com.cytefen.android.repositories.home.HomeApiService;
import com.cytefen.android.repositories.home.HomeRepositoryImpl;
import com.cytefen.android.repositories.localsettings.LocalSettingsRepository;
import com.cytefen.android.repositories.notifications.NotificationsRepository;
import com.cytefen.android.repositories.recents.RecentsApiService;
import com.cytefen.android.repositories.recents.RecentsRepositoryImpl;
import com.cytefen.android.repositories.solutions.SolutionsRepositoryImpl;
import com.cytefen.android.repositories.workapps.WorkAppsRepositoryImpl;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.AsyncUtil;
import com.cytefen.android.util.DeviceUtil;
import com.cytefen.android.util.PendingModelCall;
import com.cytefen.android.util.StringUtil;
import com.cytefen.android.util.UriUtil;
import com.cytefen.devtools.featureflags.FeatureFlagsProviderImpl;
import com.cytefen.devtools.featureflags.SharedPreferenceHelper;
import com.cytefen.smsheet.async.Callback;
import com.cytefen.smsheet.async.CallbackFactory;
import com.cytefen.smsheet.async.CallbackFuture;

import java.util.EnumSet;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

/**
 * Launcher activity. Parses the incoming request and either logs in, resolves a link or launches the app.
 */
public final class LauncherActivity extends CytefenActivityBase {

    /**
     * Set by the inject call at the top of onCreate, which runs before super.onCreate. Until then
     * these fields are null, so the constructor and field initializers must not use them.
     */
    @Inject
    EnvironmentSettingsProvider m_environmentSettingsProvider;

    @Inject
    CoroutineDispatcher m_ioDispatcher;

    @Inject
    CoroutineScope m_applicationCoroutineScope;

    @Inject
    CytefenRoomDatabase m_database;

    @Inject
    AccountInfoRepository m_accountInfoRepository;

    @Inject
    LocalSettingsRepository m_localSettingsRepository;

    @Inject
    NotificationsRepository m_notificationsRepository;

    /**
     * Used only by the notification branch of getResultError, to drop a notification whose link
     * turned out to be inaccessible.
     */
    @Inject
    PushNotificationsManager m_pushNotificationsManager;

    /**
     * Holds the single in-flight link resolution. It is built from a Handler on the main looper,
     * and onDestroy releases it.
     */
    final private PendingModelCall m_pendingResolveCall;
    /**
     * Stays null until onDone of resolveLink assigns it, and that assignment may itself be null.
     * doLaunch treats null as "no link" and opens the plain home intent.
     */
    private LinkResolver.Result m_linkResolveResult;

    /**
     * The callback factory wraps a main-looper Handler, so the factory exists before any lifecycle
     * method runs.
     */
    public LauncherActivity() {
        final CallbackFactory.FromHandler factory =
                new CallbackFactory.FromHandler(new Handler(Looper.getMainLooper()));
        m_pendingResolveCall = new PendingModelCall(factory,
                EnumSet.of(PendingModelCall.Option.CancelOnReset));
    }

    @Override
    public void reportMetricsScreen() {
        MetricsScreen.LAUNCHER.report();
    }

    /**
     * Injection comes first so every injected field is set before super.onCreate and the rest of
     * this method run.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        ((Cytefen) getApplication()).getAppComponent().inject(this);

        super.onCreate(savedInstanceState);

        // On an emulator the activity shows a toast and exits before reading the intent, so no
        // request is parsed or logged.
        if (DeviceUtil.isRunningOnEmulator()) {
            Toast.makeText(this, getString(R.string.error_emulator_not_supported), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        final Intent intent = getIntent();
        // Check if we get the file library uri
        if (RequestParser.isFileLibraryUri(intent)) {
            // The resource passed here is shown as the dialog message, not as a title. Both the OK
            // button and the dismiss listener end the activity.
            showAlertDialog(R.string.error_file_library_not_available_title, android.R.string.ok, di -> finish());
            return;
        }

        final Bundle request;
        // parseRequest may throw for a link it rejects, or return null when the intent holds
        // nothing to act on. Each case finishes the activity.
        try {
            request = RequestParser.parseRequest(this, intent,
                    m_accountInfoRepository);
        } catch (RequestParser.UnsupportedLinkException e) {
            // The rejected link is reported as an exception, and its message is shown to the user
            // before exit.
            AppController.getInstance().getMetricsReporter().reportException(e, "Launcher: request not supported");
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        if (request == null) {
            Logger.w("Launcher: created, no request, exiting");
            finish();
            return;
        }

        Logger.v("Launcher: created");

        final AppController controller = AppController.getInstance();
        // The deep-link URI is taken out of the bundle so it does not travel on to LoginActivity
        // with the rest of the request. Intros are skipped only when the request has no login
        // data.
        final Uri deepLinkUri = request.getParcelable("deepLinkUri");
        request.remove("deepLinkUri");
        if (deepLinkUri != null) {
            controller.setLatestDeepLink(deepLinkUri);
            if (!RequestParser.hasLoginData(request)) {
                controller.setShouldSkipIntros(true);
            }
        }

        final LoginStateController.AppReadiness readiness = controller.getLoginStateController().getAppReadiness();
        final BaseLaunchLink link = (BaseLaunchLink) request.getSerializable("launchLink");
        // Two cases. If the app is Ready and the request has no login data, a link is resolved
        // (after the region check) and no link means a plain launch. Anything else, whether not
        // ready or carrying login data, goes to login.
        if (readiness == LoginStateController.AppReadiness.Ready && !RequestParser.hasLoginData(request)) {
            if (link != null) {
                // Example: the link names one region while the provider holds another. The dialog
                // shows and the activity finishes. If the link names no region, or the same one,
                // resolution goes ahead.
                ServerRegion serverRegion = AppController.getInstance().getEnvironmentSettingsProvider().getServerRegion();
                ServerRegion serverRegionOfLink = link.getServerRegion();
                // If the server region of the link exist and it is unsuccessful to switch to the link's region
                if (serverRegionOfLink != null && serverRegionOfLink != serverRegion) {
                    showAlertDialog(R.string.dialog_invalid_selected_region_message, R.string.dropdown_clear_confirm_ok, di -> finish());
                } else {
                    // If the server region is not set in the link or it has been successfully switched to the link's region
                    resolveLink(link);
                }



            } else {
                launch();
            }
        } else {
            // On the login path a link naming a different region updates the provider first. The
            // provider then holds the link's region when LoginActivity starts with the same
            // request bundle.
            if (link != null && link.getServerRegion() != null
                    && link.getServerRegion() != AppController.getInstance().getEnvironmentSettingsProvider().getServerRegion()) {
                AppController.getInstance().getEnvironmentSettingsProvider().updateServerRegion(link.getServerRegion());
            }
            Logger.v("Launcher: not ready, logging in");
            LoginActivity.startActivity(this, request);
            finish();
        }
    }

    /**
     * Builds and shows a one-button alert. The button calls finish directly, and the given dismiss
     * listener runs when the dialog closes by any route.
     */
    private void showAlertDialog(@StringRes int messageResId, @StringRes int positiveButtonText,  DialogInterface.OnDismissListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(LauncherActivity.this);
        builder.setMessage(getString(messageResId))
                .setPositiveButton(positiveButtonText, (dialog, id) -> {
                    finish();
                });
        final Dialog alertDialog = builder.create();
        alertDialog.setOnDismissListener(listener);
        showDialog(alertDialog);
    }

    @Override
    protected void onDestroy() {
        // Releases the in-flight resolution before the activity goes away. The callbacks in
        // resolveLink call finish, show dialogs and start activities on this instance.
        m_pendingResolveCall.detachAndCancel();
        super.onDestroy();
    }

    /**
     * Reached from onCreate when there is no link, and from onDone after a link is resolved. A
     * grid still in editing must be confirmed away before anything starts.
     */
    private void launch() {
        Logger.v("Launcher: launching app");
        Grid grid = AppController.getInstance().getEditedGrid();
        if (grid != null) {
            askToResetTask(grid);
            return;
        }
        doLaunch();
    }

    /**
     * Asks whether to drop the edited grid. Discard runs doLaunch, which discards the changes.
     * Cancel, or the back key, cancels the dialog, and the cancel listener finishes. Touches
     * outside are ignored, so one of these paths must be taken.
     */
    private void askToResetTask(final Grid grid) {
        Logger.v("Launcher: asking to reset task");
        final AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.reset_task_title)
                .setMessage(getString(R.string.reset_task_prompt, grid.getName()))
                .setPositiveButton(R.string.reset_task_discard, (dlg, which) -> doLaunch())
                .setNegativeButton(android.R.string.cancel, (dlg, which) -> dlg.cancel())
                .setOnCancelListener(dialog -> finish())
                .setInverseBackgroundForced(true);
        final Dialog dlg = b.create();
        dlg.setCanceledOnTouchOutside(false);
        showDialog(dlg);
    }

    /**
     * Reads the edited grid again rather than taking it as a parameter. A null grid or a null
     * editor is skipped quietly, so doLaunch works whether or not a grid was being edited.
     */
    private void discardGridChange() {
        Logger.v("Launcher: discard changes of grid in editing");
        final Grid grid = AppController.getInstance().getEditedGrid();
        if (grid != null) {
            GridEditor editor = grid.getEditor();
            if (editor != null) {
                editor.discardChangesAndAbandonEdits();
            }
        }
    }

    /**
     * Always discards pending grid edits first. A null resolve result opens home; otherwise the
     * visitor picks the target intent.
     */
    private void doLaunch() {

        discardGridChange();
        final SessionIntentProvider sessionIntentProvider =
                new SessionIntentProviderImpl(m_localSettingsRepository);
        if (m_linkResolveResult == null) {
            Logger.v("Launcher: going to home");
            startActivity(sessionIntentProvider.getHomeIntent(this));
            finish();
            return;
        }

        // accept hands back the same visitor, so its delayFinish field can be read once dispatch
        // ends. Only the unhandled-container branch sets it, and only when no browser could open
        // the URL.
        if (m_linkResolveResult.accept(new LinkResolver.ResultVisitor() {

            private boolean delayFinish;

            // An empty URI string gives the plain start intent for the item. Otherwise the parsed
            // URI's sheet extras are added to that intent.
            private void parseUriAndStartIntent(CytefenItemId itemId, String uriString) {
                final Intent intent = sessionIntentProvider.getStartIntent(LauncherActivity.this, itemId);
                if (!StringUtil.isEmpty(uriString)) {
                    intent.putExtras(UriUtil.getSheetExtras(Uri.parse(uriString)));
                }
                startActivity(intent);
            }

            @Override
            public void visit(LinkResolver.SheetLink result) {
                parseUriAndStartIntent(result.getId(), result.getUri());
            }

            @Override
            public void visit(LinkResolver.ReportLink result) {
                parseUriAndStartIntent(result.getId(), result.getUri());
            }

            @Override
            public void visit(LinkResolver.DashboardLink result) {
                startActivity(sessionIntentProvider.getStartIntent(LauncherActivity.this, result.getId()));
            }

            @Override
            public void visit(LinkResolver.WorkspaceLink result) {
                // The workspace URI is optional, and null is passed through to getStartIntent when
                // the result has none.
                Uri uri = result.getUri() != null ? Uri.parse(result.getUri()) : null;
                startActivity(sessionIntentProvider.getStartIntent(LauncherActivity.this, result.getId(),
                        uri));
            }

            @Override
            public void visit(LinkResolver.CollectionLink result) {
                startActivity(sessionIntentProvider.getStartIntent(LauncherActivity.this, result.getId()));
            }

            @Override
            public void visit(LinkResolver.UserTemplateLink result) {
                startActivity(sessionIntentProvider.getStartIntent(LauncherActivity.this, result.getId()));
            }

            @Override
            public void visit(LinkResolver.WorkAppLink result) {
                final String url = result.getUri();
                // Differs from the preview branch below only in passing false instead of true to
                // getLocator. An empty URL opens the work app itself; otherwise the URL variant is
                // used.
                Locator<WorkAppDataObject> workAppLocator = WorkAppDataObject.Companion.getLocator(result.getId().getStringId(), false);
                if (StringUtil.isEmpty(url)) {
                    WorkAppActivity.Companion.startActivity(LauncherActivity.this, workAppLocator);
                } else {
                    WorkAppActivity.Companion.startActivityForUrl(LauncherActivity.this, workAppLocator, url);
                }
            }

            @Override
            public void visit(WorkAppPreviewLink result) {
                final String url = result.getUri();
                Locator<WorkAppDataObject> locator = WorkAppDataObject.Companion.getLocator(result.getId().getStringId(), true);
                if (StringUtil.isEmpty(url)) {
                    WorkAppActivity.Companion.startActivity(LauncherActivity.this, locator);
                } else {
                    WorkAppActivity.Companion.startActivityForUrl(LauncherActivity.this, locator, url);
                }
            }

            @Override
            public void visit(LinkResolver.HomeAction result) {
                // Maps the filter string to a destination. "sheets", "reports" and "dashboards"
                // all open the home intent on HOME_ALL_ITEMS. Any other value, including null,
                // falls through to plain home, since each equals call is made on the literal.
                String contentFilter = result.getContentFilter();
                if ("recents".equals(contentFilter)) {
                    startActivity(sessionIntentProvider.getStartIntent(LauncherActivity.this, CytefenItemId.RECENTS));
                } else if ("favorites".equals(contentFilter)) {
                    startActivity(sessionIntentProvider.getStartIntent(LauncherActivity.this, CytefenItemId.FAVORITES));
                } else if ("workspaces".equals(contentFilter)) {
                    startActivity(sessionIntentProvider.getStartIntent(LauncherActivity.this, CytefenItemId.WORKSPACES));
                } else if ("sheets".equals(contentFilter) ||
                        "reports".equals(contentFilter) ||
                        "dashboards".equals(contentFilter)) {
                    startActivity(sessionIntentProvider.getHomeIntent(LauncherActivity.this,
                            CytefenItemId.HOME_ALL_ITEMS));
                } else if ("workapps".equals(contentFilter)) {
                    startActivity(sessionIntentProvider.getStartIntent(LauncherActivity.this, CytefenItemId.WORKAPPS));
                } else if ("search".equals(contentFilter)) {
                    startActivity(sessionIntentProvider.getStartIntent(LauncherActivity.this, CytefenItemId.SEARCH));
                } else if ("unsupported_filter".equals(contentFilter)) {
                    startActivity(sessionIntentProvider.getStartIntent(LauncherActivity.this, CytefenItemId.UNSUPPORTED_FILTER));
                } else if ("new_item".equals(contentFilter)) {
                    startActivity(sessionIntentProvider.getStartIntent(LauncherActivity.this, CytefenItemId.NEW_ITEM));
                } else if ("offline".equals(contentFilter)) {
                    startActivity(sessionIntentProvider.getStartIntent(LauncherActivity.this, CytefenItemId.OFFLINE));
                } else {
                    startActivity(sessionIntentProvider.getHomeIntent(LauncherActivity.this));
                }
            }

            @Override
            public void visit(LinkResolver.FolderLink result) {
                startActivity(sessionIntentProvider.getStartIntent(LauncherActivity.this, result.getId()));
            }

            @Override
            public void visit(LinkResolver.FormLink result) {
                Intent intent = sessionIntentProvider.getStartIntentForForm(LauncherActivity.this, result.getId(), result.getQueryString(), true);
                startActivity(intent);
            }

            @Override
            public void visit(LinkResolver.NotificationLink result) {
                // The open is reported and the shared-preference flag is set before the
                // notification's screen is started.
                MetricsReporter.getInstance().reportEvent(MetricsEvents.makeUIAction(Action.PUSH_NOTIFICATION_OPENED));
                AppController.getInstance().getSharedPreferences().setOpenFromPushNotification(true);
                startActivity(sessionIntentProvider.getStartIntentForNotification(LauncherActivity.this,
                        result.getId().getNumericId(), false));
            }

            @Override
            public void visit(LinkResolver.LicenseGrantAction result) {
                final Intent intent = sessionIntentProvider.getStartIntentForLicenseGrant(LauncherActivity.this,
                        result.getLicenseId());
                startActivity(intent);
            }

            @Override
            public void visit(LinkResolver.DynamicViewLink result) {
                // The link's URI is converted into a web URL and opened as an external URL, with
                // an empty string as the title argument.
                String webUrl = UriUtil.convertDynamicViewDlpLinkToDynamicViewUri(result.getDynamicViewUri());
                final Intent intent = sessionIntentProvider.getStartIntentForExternalUrl(LauncherActivity.this,
                        webUrl, "", false);
                startActivity(intent);
            }

            @Override
            public void visit(LinkResolver.ProofLink result) {
                final Intent intent = sessionIntentProvider.getStartIntentForProof(LauncherActivity.this, "Proof",
                        result.getProofUri());
                startActivity(intent);
            }

            @Override
            public void visit(LinkResolver.UnhandledPublishedContainerLink result) {
                // When no browser can take the URL, finish is left to the error dialog's dismiss,
                // so the user sees the message before the activity closes.
                final String url = result.getUrl();
                if (!openUnsupportedContainerInBrowser(url)) {
                    delayFinish = true;
                    errorAlert(getString(R.string.no_url_handler, url), LauncherActivity.this::finish);
                }
            }

            @Override
            public void visit(LinkResolver.UnknownLink result) {
                // A link type the resolver did not recognise still lands the user on home rather
                // than leaving a blank launcher.
                startActivity(sessionIntentProvider.getHomeIntent(LauncherActivity.this));
            }

        }).delayFinish) {
            // Returning here keeps the activity alive so the error dialog from the
            // unhandled-container branch can be shown and dismissed.
            return;
        }
        finish();
    }

    /**
     * Only called from the Ready path, where the model is expected to have a session;
     * Assume.notNull states that. New repository instances are built for each call, and each API
     * service comes from the session's authenticated Retrofit. One metrics provider instance is
     * shared by all of them.
     */
    private void resolveLink(final BaseLaunchLink link) {
        Logger.v("Launcher: resolving link: %s", link);

        final Session session = Assume.notNull(AppController.getInstance().getModel().getSession());
        final Context context = getApplicationContext();
        MetricsProviderImpl metricsProvider = new MetricsProviderImpl();
        // Built before the home repository because HomeRepositoryImpl takes it as a dependency.
        final SolutionsRepositoryImpl solutionsRepository =
                new SolutionsRepositoryImpl(m_database, session.getApiClientProvider()
                        .getAuthenticatedRetrofit().create(SolutionsApiService.class),
                        metricsProvider, m_applicationCoroutineScope, m_ioDispatcher);
        final HomeRepositoryImpl homeRepository =
                new HomeRepositoryImpl(session.getApiClientProvider().getAuthenticatedRetrofit()
                        .create(HomeApiService.class), solutionsRepository,
                        context, m_database, metricsProvider, m_environmentSettingsProvider, m_accountInfoRepository);
        final FeatureFlagsProviderImpl featureFlagsProvider = new FeatureFlagsProviderImpl(new SharedPreferenceHelper(context),
                context);
        final OverrideProviderImpl overrideProvider = new OverrideProviderImpl(featureFlagsProvider);
        final UserSettingsProviderImpl userSettingsProvider = new UserSettingsProviderImpl(getApplicationContext(),
                AppController.getInstance(), overrideProvider);
        // Built before the work apps repository, which receives it as a constructor argument.
        final RecentsRepositoryImpl recentsRepository =
                new RecentsRepositoryImpl(context, session.getApiClientProvider()
                        .getAuthenticatedRetrofit().create(RecentsApiService.class),
                        m_database, metricsProvider, m_environmentSettingsProvider);
        final WorkAppsRepositoryImpl workAppsRepository = new WorkAppsRepositoryImpl(context,
                session.getApiClientProvider().getWorkAppApiService(),
                m_database, recentsRepository, userSettingsProvider);

        final CallbackFuture<LinkResolver.Result> futureLink =
                session.resolveLink(homeRepository, solutionsRepository, m_notificationsRepository,
                        workAppsRepository, m_environmentSettingsProvider, link);
        // Cancelling the progress dialog cancels the future, so the user can back out of a slow
        // resolution.
        showDelayedProgress(getString(R.string.resolving_link), dialog -> futureLink.cancel(true));

        m_pendingResolveCall.setCurrent(futureLink, new Callback() {

            @Override
            public void onDone() {
                // Example: an inaccessible WorkAppLink still launches despite its error, and so
                // does any result in a government environment. An inaccessible sheet, report,
                // dashboard or workspace goes to request access. Anything else shows the message.
                // A null result fails every instanceof check, so it shows the cannot-resolve
                // message, or launches home in a government environment.
                dismissActiveDialog();
                // The future has completed by the time onDone runs, so its value is read without
                // waiting.
                m_linkResolveResult = AsyncUtil.getGuaranteedImmediateSuccess(futureLink);
                CharSequence error = getResultError(m_linkResolveResult);
                final CytefenItemId itemId = m_linkResolveResult != null ? m_linkResolveResult.getId() : null;
                if (error == null || m_linkResolveResult instanceof LinkResolver.WorkAppLink
                        || m_environmentSettingsProvider.isGovEnvironment()) {
                    launch();
                    return;
                }
                if (m_linkResolveResult instanceof LinkResolver.WorkspaceLink
                        || m_linkResolveResult instanceof LinkResolver.SheetLink
                        || m_linkResolveResult instanceof LinkResolver.ReportLink
                        || m_linkResolveResult instanceof LinkResolver.DashboardLink) {
                    // The user cannot access the item, so offer to request access to it.
                    startRequestAccessActivity(itemId);
                    return;
                }
                errorAlertWithLinks(error,() -> finish());
            }

            @Override
            public void onCancel() {
                // A cancelled resolution, for example one cancelled from the progress dialog,
                // closes the launcher without opening anything.
                dismissActiveDialog();
                finish();
            }

            @Override
            public void onException(Throwable e) {
                // The item id comes from the original link, because no result exists on this path.
                // Outside a government environment, a CallException with code 1006 or 1004 leads
                // to request access. Every other failure, and every failure when the id is null or
                // the environment is government, is reported and shown as a message.
                final CytefenItemId itemId = link.getId();
                if (itemId != null && !m_environmentSettingsProvider.isGovEnvironment()) {
                    if (e instanceof CallException &&
                            (((CallException) e).getErrorCode() == 1006 ||
                                    ((CallException) e).getErrorCode() == 1004)) {
                        startRequestAccessActivity(itemId);
                    } else {
                        AppController.getInstance().getMetricsReporter().reportException(e, "cannot resolve link");
                        errorAlert(ErrorUtil.getErrorMessage(LauncherActivity.this, e),
                                () -> finish());
                    }
                } else {
                    AppController.getInstance().getMetricsReporter().reportException(e, "cannot resolve link");
                    errorAlert(ErrorUtil.getErrorMessage(LauncherActivity.this, e),
                            () -> finish());
                }
            }

        });
    }

    /**
     * The extras carry the item's type upper-cased under ASSET and the item id's string form under
     * SHEET_ID. The launcher finishes right after starting the request-access screen.
     */
    private void startRequestAccessActivity(@NonNull CytefenItemId gridItemId) {
        Objects.requireNonNull(gridItemId);
        String source = gridItemId.getType().toUpperCase();
        Bundle bundle = new Bundle();
        bundle.putString(String.valueOf(Label.ASSET), source);
        bundle.putString(String.valueOf(Label.SHEET_ID), String.valueOf(gridItemId));
        final Intent intent = new SessionIntentProviderImpl(m_localSettingsRepository).getRequestAccessActivityIntent(LauncherActivity.this,
                bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Display a general error message, with clickable links
     *
     * @param error the message to display
     */
    private void errorAlertWithLinks(CharSequence error, final DialogTracker.OnErrorDismissListener dismissListener) {
        // Linkify marks web URLs in the message, and LinkMovementMethod is what makes those spans
        // respond to taps inside the dialog.
        View dialogView = View.inflate(this, R.layout.dialog_resolve_link_error, null);
        TextView errorMessageTextView = dialogView.findViewById(R.id.error_message);
        SpannableString spannableString = new SpannableString(error);
        Linkify.addLinks(spannableString, Linkify.WEB_URLS);
        errorMessageTextView.setText(spannableString);
        errorMessageTextView.setMovementMethod(LinkMovementMethod.getInstance());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        // OK and cancel via the back key both call the listener, which may be null. Outside
        // touches are disabled, so the dialog never closes without one of these.
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            });
        builder.setOnCancelListener(dialog -> {
                    if (dismissListener != null) {
                        dismissListener.onDismiss();
                    }
                });

        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        showDialog(dialog);
    }

    /**
     * Determine if a link result represents an erroneous condition.
     *
     * @param result the link result
     * @return null if the link result is accessible or if a message cannot be obtained,
     * otherwise a new String containing an appropriate error message
     */
    @Nullable
    private CharSequence getResultError(@Nullable LinkResolver.Result result) {
        // A null result yields the generic cannot-resolve text, and an accessible result yields
        // null. Only inaccessible results reach the visitor. In the visitor, DynamicView,
        // LicenseGrant, Proof and unhandled-container results leave the error null, so onDone
        // launches them as if accessible.
        if (result == null) {
            return getString(R.string.cannot_resolve_link);
        }
        if (result.isAccessible()) {
            return null;
        }

        class ResultErrorVisitor implements LinkResolver.ResultVisitor {

            @Nullable
            CharSequence error;

            /**
             * The result's own error message wins; the resource is the fallback when it is null.
             */
            private void setError(LinkResolver.Result result, int defaultErrorMessage) {
                error = result.getErrorMessage();
                if (error == null) {
                    error = getString(defaultErrorMessage);
                }
            }

            @Override
            public void visit(LinkResolver.WorkAppLink result) {
                setError(result, R.string.workapp_link_not_accessible);
            }

            @Override
            public void visit(WorkAppPreviewLink result) {
                setError(result, R.string.workapp_link_not_accessible);
            }

            @Override
            public void visit(LinkResolver.SheetLink result) {
                setError(result, R.string.sheet_link_not_accessible);
            }

            @Override
            public void visit(LinkResolver.ReportLink result) {
                setError(result, R.string.report_link_not_accessible);
            }

            @Override
            public void visit(LinkResolver.DashboardLink result) {
                setError(result, R.string.dashboard_link_not_accessible);
            }

            @Override
            public void visit(LinkResolver.WorkspaceLink result) {
                setError(result, R.string.workspace_link_not_accessible);
            }

            @Override
            public void visit(LinkResolver.CollectionLink result) {
                setError(result, R.string.collection_link_not_accessible_v2);
            }

            @Override
            public void visit(LinkResolver.UserTemplateLink result) {
                setError(result, R.string.user_template_link_not_accessible);
            }

            @Override
            public void visit(LinkResolver.FolderLink result) {
                setError(result, R.string.folder_link_not_accessible);
            }

            @Override
            public void visit(LinkResolver.FormLink result) {
                setError(result, R.string.form_link_not_accessible);
            }

            @Override
            public void visit(LinkResolver.HomeAction result) {
                setError(result, R.string.cannot_resolve_link);
            }

            @Override
            public void visit(LinkResolver.DynamicViewLink result) {
                // Dynamic View isn't accessible error is not shown in launcher so have nothing to do here
            }

            @Override
            public void visit(LinkResolver.LicenseGrantAction result) {
                // License grant errors are not shown in launcher so have nothing to do here
            }

            @Override
            public void visit(LinkResolver.ProofLink result) {
                // Proof isn't accessible errors are not shown in launcher so have nothing to do here
            }

            @Override
            public void visit(LinkResolver.UnhandledPublishedContainerLink result) {
                // Unhandled published container errors are not shown in launcher so have nothing to do here
            }

            @Override
            public void visit(LinkResolver.NotificationLink result) {
                // Removing the notification is a side effect of computing the error, so it happens
                // for every inaccessible notification link that reaches this visitor.
                m_pushNotificationsManager.removeNotification(result.getNotificationId());
                setError(result, R.string.notification_link_not_accessible);
            }

            @Override
            public void visit(LinkResolver.UnknownLink result) {
                // can't do much about this
                setError(result, R.string.cannot_resolve_link);
            }
        }

        // accept returns the visitor instance it was given, so its error field holds whatever the
        // matching branch stored, or null.
        return result.accept(new ResultErrorVisitor()).error;
    }

    private boolean openUnsupportedContainerInBrowser(String url) {
        // Browsers are found by querying a generic web URL rather than the target URL, so only
        // apps that handle ordinary web links are offered.
        final Uri uri = Uri.parse(url);
        final Intent stub = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.website.example"));
        PackageManager pm = getPackageManager();
        List<ResolveInfo> browserApps =
                pm.queryIntentActivities(stub, PackageManager.MATCH_DEFAULT_ONLY);
        int browserAppsCount = browserApps.size();

        // no browsers...?  shouldn't happen, but don't crash if we get it
        if (browserAppsCount == 0) {
            return false;
        }

        // The first match is always the explicit target. With one browser it is started directly,
        // without a chooser.
        ResolveInfo ri = browserApps.get(0);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setClassName(ri.activityInfo.packageName,
                ri.activityInfo.name);

        // Example: with three browsers the chooser wraps an intent for browser 0, and the
        // initial-intents array has length 2, holding browsers 1 and 2.
        if (browserAppsCount > 1) {
            intent = new Intent(Intent.ACTION_CHOOSER).putExtra(Intent.EXTRA_INTENT, intent).putExtra(
                    Intent.EXTRA_TITLE, getString(R.string.open_published_item_with));

            Intent[] initialIntents = new Intent[browserAppsCount - 1];
            for (int i = 1; i < browserAppsCount; i++) {
                ri = browserApps.get(i);
                initialIntents[i - 1] =
                        new Intent(Intent.ACTION_VIEW, uri).setClassName(ri.activityInfo.packageName,
                                ri.activityInfo.name);
            }
            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents);
        }

        // Returns false when no browser was found or the start fails. The caller then shows the
        // no-handler error and delays finish until it is dismissed.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return false;
        }

        return true;
    }
}
