/*
 * Runs a search over a searchable object (home, a sheet, or a single grid) and shows the results
 * in a list, with an optional barcode scanner that fills in the query. The launch helpers put the
 * query and an optional WorkApp locator into the Intent, and onCreate reads them back, builds the
 * Search and starts the first fetch. Each search, each resolve of a clicked or long-pressed
 * result, and each favorite change is registered with the single m_pendingModelCall, and its
 * DefaultCallback clears progress and reacts to the result. A tap resolves the result to a locator
 * and opens the matching screen; in WorkApp mode it opens a WorkApp page directly. A long press on
 * a sheet, report or dashboard result finds its home item in the background and opens a contextual
 * action mode for adding or removing a favorite.
 */
package com.cytefen.android.activity.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;

import com.google.android.gms.vision.barcode.Barcode;
import com.cytefen.android.R;
import com.cytefen.android.activity.attachment.OpenAttachmentActivity;
import com.cytefen.android.activity.barcode.BarcodeCaptureController;
import com.cytefen.android.barcode.ui.CameraCaptureView;
import com.cytefen.android.barcode.ui.LinkPromptDialog;
import com.cytefen.android.activity.base.DefaultCallback;
import com.cytefen.android.framework.util.DialogTracker;
import com.cytefen.android.activity.base.ObjectInfoActivity;
import com.cytefen.android.activity.dashboard.DashboardActivity;
import com.cytefen.android.activity.discussion.CommentThreadActivity;
import com.cytefen.android.activity.homenew.NewHomeActivity;
import com.cytefen.android.activity.homenew.SessionLocate;
import com.cytefen.android.activity.sheet.GridActivity;
import com.cytefen.android.activity.workapp.WorkAppActivity;
import com.cytefen.android.framework.activity.PermissionDescriptor;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.ApptentiveEngagement;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsScreen;
import com.cytefen.android.metrics.firebase.FirebaseReporter;
import com.cytefen.android.metrics.firebase.LoadResult;
import com.cytefen.android.metrics.firebase.UILabel;
import com.cytefen.android.model.Attachment;
import com.cytefen.android.model.CommentThread;
import com.cytefen.android.model.DashboardItem;
import com.cytefen.android.model.Folder;
import com.cytefen.android.model.Home;
import com.cytefen.android.model.HomeItem;
import com.cytefen.android.model.HomeLeafItem;
import com.cytefen.android.model.Locatable;
import com.cytefen.android.model.Locator;
import com.cytefen.android.model.Report;
import com.cytefen.android.model.ReportGrid;
import com.cytefen.android.model.Row;
import com.cytefen.android.model.Search;
import com.cytefen.android.model.Searchable;
import com.cytefen.android.model.Sheet;
import com.cytefen.android.model.SheetGrid;
import com.cytefen.android.model.SheetSummaryField;
import com.cytefen.android.model.UserTemplate;
import com.cytefen.android.model.WorkAppDataObject;
import com.cytefen.android.model.Workspace;
import com.cytefen.android.framework.legacymvc.ViewControllerHost;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.AsyncUtil;
import com.cytefen.android.util.KeyboardUtil;
import com.cytefen.android.util.MetricsUtil;
import com.cytefen.android.util.PendingModelCall;
import com.cytefen.android.util.UriUtil;
import com.cytefen.android.util.UrlUtil;
import com.cytefen.android.widgets.MultiLineActionBarTitle;
import com.cytefen.smsheet.async.CallbackFactory;
import com.cytefen.smsheet.async.CallbackFuture;
import com.cytefen.smsheet.async.Dispatcher;

import java.util.EnumSet;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * This activity allows user to search all objects, or a particular {@link Sheet},
 * or a particular {@link SheetGrid}.
 */
public class SearchActivity extends ObjectInfoActivity<Searchable> {
    /**
     * When non-null, the activity is in WorkApp mode: taps open WorkApp pages through this locator
     * instead of resolving results, and a SheetGrid target is searched directly.
     */
    private Locator<WorkAppDataObject> m_appLocator;
    /**
     * Non-null only while the barcode scanner is showing; back presses, permission callbacks and
     * action bar visibility all depend on this.
     */
    private BarcodeCaptureController m_barcodeCaptureController;
    /**
     * Created once by the first controller and kept after dismissal, so later scanner sessions
     * reuse it instead of adding a second view to m_container.
     */
    private CameraCaptureView m_barcodeView;
    /**
     * Holds the camera view; shown while scanning and set to GONE on dismissal.
     */
    private FrameLayout m_container;

    /**
     * Set in onCreateOptionsMenu; requery and doRequery read it unguarded, so they need the
     * options menu to have been created first.
     */
    private MenuItem m_searchMenuItem;
    /**
     * Supplies query suggestions to the search view; selecting one calls doRequery. It is closed
     * and cleared in onDestroy.
     */
    private SearchSuggestionListAdapter m_historyAdapter;

    /**
     * Set at the end of onCreate only after the base class reported success, so a base that bails
     * out leaves it false.
     */
    private boolean m_isInitialized;

    /**
     * Current query text, first taken from the "query" extra and later replaced by requery.
     */
    private String m_query;
    /**
     * Built once in onCreate; every later fetch reuses it with a new query and reads results back
     * from it.
     */
    private Search m_search;
    /**
     * The one channel for async model calls in this activity; it is detached and cancelled in
     * onDestroy.
     */
    private final PendingModelCall m_pendingModelCall;
    private SearchResultView m_searchResultsView;
    private ActionMode m_actionMode;
    private TextView m_searchResultsList;
    private SearchListView m_searchListView;

    /**
     * Launches the search screen for a result delivered back to parent under requestCode.
     */
    public static void startForResult(Activity parent, Locator<? extends Searchable> locator, String query, int requestCode) {
        parent.startActivityForResult(getIntent(parent, locator, query), requestCode);
    }

    public static void startActivity(Activity parent, Locator<? extends Searchable> locator, String query) {
        parent.startActivity(getIntent(parent, locator, query));
    }

    public static void startActivity(Activity parent, Locator<? extends Searchable> locator, String query,
                                     Locator<WorkAppDataObject> appLocator) {
        parent.startActivity(getIntent(parent, locator, query, appLocator));
    }

    /**
     * Same as the four-argument overload with no WorkApp locator, so the resulting search is not
     * in WorkApp mode.
     */
    public static Intent getIntent(Activity context, Locator<? extends Searchable> locator, String query) {
        return getIntent(context, locator, query, null);
    }

    public static Intent getIntent(Activity context, Locator<? extends Searchable> locator, String query,
                                   Locator<WorkAppDataObject> appLocator) {
        // The extra keys "query" and "app_locator" must match the ones onCreate reads; the locator
        // extra is added only when non-null, so a missing extra means no WorkApp mode.
        Intent intent = new Intent(context, SearchActivity.class);

        ObjectInfoActivity.fillIntent(intent, locator);
        intent.putExtra("query", query);
        if (appLocator != null) {
            intent.putExtra("app_locator", appLocator);
        }
        return intent;
    }

    public SearchActivity() {
        // The no-argument Handler binds to the thread that constructs the activity, which for
        // activities is the main thread, and the callback factory is built on that handler.
        Handler handler = new Handler();
        CallbackFactory.FromHandler callbackFactory = new CallbackFactory.FromHandler(handler);
        // CancelOnReset is passed as the only option of this PendingModelCall.
        m_pendingModelCall = new PendingModelCall(callbackFactory, EnumSet.of(PendingModelCall.Option.CancelOnReset));
    }

    @Override
    public void reportMetricsScreen() {
        MetricsScreen.SEARCH.report();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base activity could not initialize (for example, its target object was not
        // available) the layout and search are never set up and m_isInitialized stays false.
        if (!super.isInitialized()) {
            return;
        }

        setContentView(R.layout.activity_search);

        Intent intent = getIntent();

        m_query = intent.getStringExtra("query");

        // Only a SheetGrid target combined with a WorkApp locator takes the direct-grid branch; a
        // Home or Sheet target, or a grid without a locator, asks the object to create its own
        // search.
        SheetGrid grid = getObject() instanceof SheetGrid ? (SheetGrid)getObject() : null;
        m_appLocator = intent.getParcelableExtra("app_locator");

        if (grid != null && m_appLocator != null) {
            // In a WorkApp, search the grid directly
            m_search = new Search(grid);
        } else {
            m_search = getObject().createSearch();
        }

        m_searchListView = findViewById(R.id.search_list);
        m_searchResultsList = findViewById(R.id.search_results_list);

        m_container = findViewById(R.id.dialog_container);

        // Picking a suggestion routes through doRequery, which updates the search field text as
        // well as running the search.
        m_historyAdapter = new SearchSuggestionListAdapter(this, this::doRequery);

        // initResultView must run before runSearch, because runSearch asserts that
        // m_searchResultsView is non-null and turns on its progress indicator.
        initResultView();
        runSearch();

        // Set up action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }

        m_isInitialized = true;
    }

    @Override
    public boolean isInitialized() {
        // Both the base activity and this class must have finished setup; onCreateOptionsMenu
        // relies on this to skip building the menu on a failed start.
        return super.isInitialized() && m_isInitialized;
    }

    @Override
    public void onDestroy() {
        // Cancelling first stops any in-flight search, resolve or favorite call from calling back
        // into views that the lines below clear.
        m_pendingModelCall.detachAndCancel();
        m_isInitialized = false;

        m_query = null;
        m_search = null;
        // The capture is dismissed before m_container is cleared, since dismissBarcodeCapture
        // asserts the container is non-null.
        if (m_barcodeCaptureController != null) {
            dismissBarcodeCapture();
        }
        m_barcodeView = null;
        m_searchResultsView = null;
        m_searchResultsList = null;
        m_searchListView = null;
        m_container = null;

        if (m_historyAdapter != null) {
            // The adapter is closed only if onCreate got far enough to create it.
            m_historyAdapter.close();
            m_historyAdapter = null;
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While the scanner is open, back is handed to the controller instead of finishing the
        // activity.
        if (m_barcodeCaptureController != null) {
            m_barcodeCaptureController.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no menu when setup failed, which also leaves m_searchMenuItem
        // null.
        if (!isInitialized()) {
            return false;
        }

        getMenuInflater().inflate(R.menu.activity_search, menu);
        m_searchMenuItem = menu.findItem(R.id.action_search);

        SearchView searchView = (SearchView) m_searchMenuItem.getActionView();

        // The hint reads from a string resource formatted with the target name, such as the
        // localized home label or a sheet name, and is tinted light gray across its full length.
        Spannable hint = new SpannableString(getString(R.string.search_hint, getSearchTargetName()));
        hint.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.sm_lightergray)),
                0, hint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The last argument runs when the user asks for the scanner: the search field collapses,
        // the result lists are hidden, then the camera view is shown.
        searchView.init(true, hint, m_historyAdapter, getComponentName(), ()-> {
            m_searchMenuItem.collapseActionView();
            hideSearchResults();
            showBarcodeCapture();
        });

        // Puts the current query, initially the intent extra, back into the field each time the
        // menu is rebuilt.
        searchView.setQuery(m_query, false);
        return true;
    }

    /**
     * Records the new query and runs a fresh fetch; the action view loses focus first.
     */
    public void requery(String query) {
        m_query = query;

        View actionView = m_searchMenuItem.getActionView();
        if (actionView != null) {
            actionView.clearFocus();
        }

        runSearch();
    }

    private String getSearchTargetName() {
        // Local visitor that picks a display name from whichever searchable type getObject() is;
        // its result is read after accept returns.
        class SearchTargetNameVisitor implements Searchable.Visitor {
            String searchTargetName;

            @Override
            public void visit(Home home) {
                searchTargetName = getString(R.string.home);
            }

            @Override
            public void visit(Sheet sheet) {
                searchTargetName = sheet.getName();
            }

            @Override
            public void visit(SheetGrid grid) {
                searchTargetName = grid.getName();
            }
        }

        SearchTargetNameVisitor visitor = new SearchTargetNameVisitor();
        getObject().accept(visitor);
        return visitor.searchTargetName;
    }

    /**
     * Starts a performance trace, shows progress and fetches results for m_query; each outcome
     * ends the trace, with SUCCEEDED on success and FAILED on a failure or a missing object.
     */
    private void runSearch() {
        FirebaseReporter.INSTANCE.startTrace(UILabel.SEARCH_RESULTS_UI_AVAILABLE);
        Assume.notNull(m_searchResultsView).setProgressShown(true);

        CallbackFuture searchCall =  m_search.fetch(m_query);
        m_pendingModelCall.setCurrent(searchCall, new DefaultCallback<Object>(this, searchCall) {
            @Override
            public void clearProgress() {
                m_searchResultsView.setProgressShown(false);
            }

            @Override
            public void onSuccess(Object result) {
                // Replaces the list contents with the Search's results plus the returned and total
                // counts.
                m_searchResultsView.setItems(m_search.getResults(), m_search.getResultCount(), m_search.getTotalCount());
                FirebaseReporter.INSTANCE.addAttribute(UILabel.SEARCH_RESULTS_UI_AVAILABLE, LoadResult.SUCCEEDED);
                FirebaseReporter.INSTANCE.stopTrace(UILabel.SEARCH_RESULTS_UI_AVAILABLE);
            }

            @Override
            public void onFailure(Throwable e) {
                FirebaseReporter.INSTANCE.addAttribute(UILabel.SEARCH_RESULTS_UI_AVAILABLE, LoadResult.FAILED);
                FirebaseReporter.INSTANCE.stopTrace(UILabel.SEARCH_RESULTS_UI_AVAILABLE);
                // The trace is closed before delegating, so the base failure handling does not
                // affect the recorded outcome.
                super.onFailure(e);
            }

            @Override
            public boolean onObjectNotFound() {
                FirebaseReporter.INSTANCE.addAttribute(UILabel.SEARCH_RESULTS_UI_AVAILABLE, LoadResult.FAILED);
                FirebaseReporter.INSTANCE.stopTrace(UILabel.SEARCH_RESULTS_UI_AVAILABLE);
                return super.onObjectNotFound();
            }
        });
    }

    /**
     * Creates a fresh controller for each scanning session; a decoded barcode goes to
     * handleBarcodeQuery, and the controller's finish dismisses the scanner and brings the result
     * lists back.
     */
    private void showBarcodeCapture() {
        // The keyboard is hidden using the results view so it does not cover the camera view.
        KeyboardUtil.hideKeyboardFromView((View) Assume.notNull(m_searchResultsView));

        m_barcodeCaptureController = new BarcodeCaptureController(new BarcodeCaptureController.Listener() {
            @Override
            public void onCaptureSucceeded(Barcode barcode) {
                handleBarcodeQuery(barcode);
            }

            @Override
            public void finish() {
                dismissBarcodeCapture();
                showSearchResults();
            }
        });

        // The host passed here forwards only menu invalidation, action bar invalidation and
        // permission requests; its other methods throw, so the controller can use only those
        // three.
        m_barcodeCaptureController.onCreate(this, new ViewControllerHostImpl());

        Assume.notNull(m_container);

        if (m_barcodeView == null) {
            m_barcodeView = (CameraCaptureView) m_barcodeCaptureController.createView(m_container);
            m_container.addView(m_barcodeView);
        } else {
            // A retained camera view is handed to the new controller instead of creating another
            // one.
            m_barcodeCaptureController.m_view = m_barcodeView;
        }

        m_container.setVisibility(View.VISIBLE);
        // onStart runs only after the view is attached and the container is visible.
        m_barcodeCaptureController.onStart();
    }

    /**
     * Hides the camera container and tears down the controller; the view itself stays in the
     * container for reuse.
     */
    private void dismissBarcodeCapture() {
        Assume.notNull(m_container);
        m_container.setVisibility(View.GONE);

        if (m_barcodeCaptureController != null) {
            BarcodeCaptureController controller = m_barcodeCaptureController;
            // The field is cleared before onDestroy, so if the controller calls back into the host
            // during teardown, invalidateActionBar already sees no controller and shows the action
            // bar.
            m_barcodeCaptureController = null;

            controller.onDestroy(false);
        }
    }

    /**
     * A raw value that UrlUtil accepts as a URL gets a prompt; any other value, for example
     * "ABC-123", becomes the new query as is.
     */
    private void handleBarcodeQuery(Barcode barcode) {
        if (UrlUtil.isValidUrl(barcode.rawValue)) {
            showLinkPrompt(barcode.rawValue);
        } else {
            doRequery(barcode.rawValue);
        }
    }

    /**
     * The dialog names the search target and offers the link; only its search choice changes this
     * screen, by running the URL text as a query, while launching the link needs nothing further
     * here.
     */
    private void showLinkPrompt(final String url) {
        LinkPromptDialog.Listener listener = new LinkPromptDialog.Listener() {
            @Override
            public void onSearchClicked() {
                doRequery(url);
            }

            @Override
            public void onLinkLaunched() { }
        };
        Uri uri = UriUtil.getUriWithHttpScheme(url);
        String searchTargetName = getSearchTargetName();

        LinkPromptDialog dialog = new LinkPromptDialog(this, uri, searchTargetName, listener);

        dialog.show();
    }

    /**
     * showSearchResults and hideSearchResults always toggle both views together.
     */
    private void showSearchResults() {
        Assume.notNull(m_searchListView).setVisibility(View.VISIBLE);
        Assume.notNull(m_searchResultsList).setVisibility(View.VISIBLE);
    }

    private void hideSearchResults() {
        Assume.notNull(m_searchListView).setVisibility(View.GONE);
        Assume.notNull(m_searchResultsList).setVisibility(View.GONE);
    }

    /**
     * Writes the query into the search field and then runs it; used by suggestions, barcode text
     * and the link prompt's search choice.
     */
    private void doRequery(String query) {
        ((SearchView) m_searchMenuItem.getActionView()).setQuery(query, false);
        requery(query);
    }

    /**
     * The action bar is hidden exactly while a barcode controller exists and shown otherwise; the
     * controller calls this through the host.
     */
    private void invalidateActionBar() {
        ActionBar actionBar = Assume.notNull(getSupportActionBar());
        if (m_barcodeCaptureController != null) {
            actionBar.hide();
        } else {
            actionBar.show();
        }
    }

    /**
     * Shows a delayed progress dialog whose cancellation cancels the future with interruption
     * allowed.
     */
    private void startProgress(CharSequence title, final Future<?> future) {
        showDelayedProgress(title, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg) {
                future.cancel(true);
            }
        });
    }

    private void initResultView() {
        m_searchResultsView = findViewById(R.id.search_results_view);

        initClickListener();
        initLongClickListener();
    }

    private void initLongClickListener() {
        // Only sheet, report and dashboard results start the favorite action mode; every other
        // result type does nothing on a long press.
        Assume.notNull(m_searchResultsView).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                m_searchResultsView.getItem(position).accept(new Search.ResultVisitor() {
                    @Override
                    public void visit(Search.SheetResult result) {
                        onEnterActionMode(result);
                    }

                    @Override
                    public void visit(Search.ReportResult result) {
                        onEnterActionMode(result);
                    }

                    @Override
                    public void visit(Search.DashboardResult result) {
                        onEnterActionMode(result);
                    }

                    @Override
                    public void visit(Search.RowResult result) { }

                    @Override
                    public void visit(Search.CommentThreadResult result) { }

                    @Override
                    public void visit(Search.AttachmentResult result) { }

                    @Override
                    public void visit(Search.SheetSummaryFieldResult result) { }

                    @Override
                    public void visit(Search.FolderResult result) { }

                    @Override
                    public void visit(Search.WorkspaceResult result) { }

                    @Override
                    public void visit(Search.TemplateResult result) { }

                    @Override
                    public void visit(Search.TemplateRowResult result) { }

                    @Override
                    public void visit(Search.TemplateCommentThreadResult result) { }

                    @Override
                    public void visit(Search.TemplateAttachmentResult result) { }

                    @Override
                    public void visit(Search.TemplateSheetSummaryFieldsResult result) { }
                });

                // Returning true consumes the long press for every result type, so the adapter
                // view does not also deliver a normal item click.
                return true;
            }
        });
    }

    private void initClickListener() {
        Assume.notNull(m_searchResultsView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The clicked position is sent as the event's numeric value.
                MetricsEvents.makeUIAction(Action.SEARCH_RESULT_SELECTED, (long) position).report();

                final Search.Result result = m_searchResultsView.getItem(position);

                // WorkApp mode skips locator resolution and the home lock entirely; it opens a
                // page from the result's own ids.
                if (m_appLocator != null) {
                    if (!openWorkAppResult(result)) {
                        notificationAlert(getString(R.string.data_not_available));
                    }
                    return;
                }

                // The home read lock is held only while the resolve call is created and
                // registered; the finally block releases it even if either call throws.
                getSession().getHome().getReadLock().lock();

                try {
                    final CallbackFuture getLocator = result.resolve();

                    // Cancelling the progress dialog cancels the resolve future.
                    startProgress(getString(R.string.loading_progress_wait), getLocator);

                    m_pendingModelCall.setCurrent(getLocator, new DefaultCallback<Locator>(SearchActivity.this, getLocator) {
                        @Override
                        public void clearProgress() {
                            dismissActiveDialog();
                        }

                        @Override
                        public void onSuccess(Locator locator) {
                            // openResult returns false only when the resolved locator no longer
                            // finds an object in the session, which shows the unavailable alert.
                            if (!openResult(result, locator)) {
                                notificationAlert(getString(R.string.data_not_available));
                            }
                        }
                    });
                } finally {
                    getSession().getHome().getReadLock().unlock();
                }
            }
        });
    }

    /**
     * Shows progress with the item's name, then sets or clears its favorite flag; on success a
     * toast confirms it, and on success or failure the action mode is closed.
     */
    private void doMakeFavorite(final HomeItem homeItem, final boolean isFavorite) {
        // Make the busy indicator
        int message = isFavorite ? R.string.context_menu_make_favorite : R.string.context_menu_remove_favorite;
        showDelayedProgress(String.format(getString(message), homeItem.getName()), null);

        final CallbackFuture updatePinCall = homeItem.makeFavorite(isFavorite);
        m_pendingModelCall.setCurrent(updatePinCall, new DefaultCallback<Object>(SearchActivity.this, updatePinCall) {
            @Override
            public void clearProgress() {
                dismissActiveDialog();
            }

            @Override
            public void onSuccess(Object result) {
                int messageFinish = isFavorite ? R.string.context_menu_made_favorite : R.string.context_menu_removed_favorite;
                String messageDesc = getString(messageFinish);
                Toast.makeText(SearchActivity.this, String.format(messageDesc, homeItem.getName()), Toast.LENGTH_LONG).show();

                finishActionMode();
            }

            @Override
            public void onFailure(Throwable t) {
                // A failed favorite update closes the action mode and reports the error.
                finishActionMode();
                super.onFailure(t);
            }
        });
    }

    /**
     * Menu clicks count only while an action mode is open; the click is recorded for metrics, only
     * the two favorite items trigger a change, and the click is always reported as handled.
     */
    private boolean onContextItemSelected(HomeItem homeItem, MenuItem item) {
        if (m_actionMode != null) {
            // Record metrics
            int itemId = item.getItemId();
            MetricsEvents.makeContextMenuClick(MetricsUtil.actionFromMenuId(itemId)).report();

            switch (itemId) {
                case R.id.menu_item_favorite:
                    doMakeFavorite(homeItem, true);
                    break;
                case R.id.menu_item_remove_favorite:
                    doMakeFavorite(homeItem, false);
                    break;
            }
        }

        return true;
    }


    /**
     * Opens a contextual action bar titled with the item's name, offering add-favorite or
     * remove-favorite depending on its current state.
     */
    private void showActionMode(final HomeItem homeItem) {
        m_actionMode = startSupportActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MultiLineActionBarTitle.createActionBarTitleView(SearchActivity.this, mode, null)
                        .setTitle(homeItem.getName());
                mode.setTitleOptionalHint(true);
                mode.getMenuInflater().inflate(R.menu.activity_search_context, menu);
                setupFavoriteContextMenuItem(menu, homeItem.isFavorite());
                return true;
            }

            // Exactly one of the pair stays: a favorite keeps only the remove item, anything else
            // keeps only the add item; the assertions check that the kept item exists in the menu.
            private void setupFavoriteContextMenuItem(Menu menu, boolean isFavorite) {
                if (isFavorite) {
                    menu.removeItem(R.id.menu_item_favorite);
                    Assume.notNull(menu.findItem(R.id.menu_item_remove_favorite));
                } else {
                    Assume.notNull(menu.findItem(R.id.menu_item_favorite));
                    menu.removeItem(R.id.menu_item_remove_favorite);
                }
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework that the menu was not changed here.
                return false;
            }

            @Override
            public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
                return onContextItemSelected(homeItem, item);
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Cleared only when the ending mode is the one still tracked, so a newer action
                // mode is not lost if an older one finishes later.
                if (mode == m_actionMode) {
                    m_actionMode = null;
                }
            }
        });
    }

    /**
     * Resolves a long-pressed result on the global async queue, since the work blocks on the
     * resolve and may block on a home refresh; a null item means no action mode opens.
     */
    private void onEnterActionMode(final Search.HomeObjectResult result) {
        // Resolve the HomeLeafItem on a background queue
        CallbackFuture find = Dispatcher.getGlobal().getAsyncQueue().submit(new Callable<HomeLeafItem>() {
            @Override
            public HomeLeafItem call() throws Exception {
                Locator locator = AsyncUtil.waitFor(result.resolve());
                return resolveHomeItem(locator, result);
            }
        });

        startProgress(getString(R.string.loading_progress_wait), find);

        // The lock covers registering the callback, not the background work submitted above;
        // finally always releases it.
        getSession().getHome().getReadLock().lock();
        try {
            m_pendingModelCall.setCurrent(find, new DefaultCallback<HomeLeafItem>(SearchActivity.this, find) {
                @Override
                public void clearProgress() {
                    dismissActiveDialog();
                }

                @Override
                public void onSuccess(HomeLeafItem homeItem) {
                    if (homeItem != null) {
                        showActionMode(homeItem);
                    }
                }
            });
        } finally {
            getSession().getHome().getReadLock().unlock();
        }
    }

    /**
     * Runs on the background queue and blocks; it returns null when the target cannot be located,
     * or when the result type has no home item, or when the item is still missing after a refresh.
     */
    private HomeLeafItem resolveHomeItem(Locator target, final Search.HomeObjectResult result) {
        final Locatable resolved = SessionLocate.locate(getSession(), target);

        if (resolved == null) {
            return null;
        }

        class HomeLeafItemVisitor implements Search.ResultVisitor {
            HomeLeafItem result;

            /**
             * Looks the locator up in the session; on a miss it refreshes the home once, waiting
             * for it, and looks again, leaving result null if that also fails.
             */
            private void tryLocateHomeItem(Locator locator) {
                HomeLeafItem item = (HomeLeafItem) SessionLocate.locate(getSession(), locator);

                if (item == null) {
                    // Not cached yet: refresh the home and look again
                    refreshHome();
                    item = (HomeLeafItem) SessionLocate.locate(getSession(), locator);

                    if (item != null) {
                        result = item;
                    }
                } else {
                    result = item;
                }
            }

            @Override
            public void visit(Search.SheetResult result) {
                // A sheet result resolves to a SheetGrid, so its sheet id is used to build the
                // Sheet locator that identifies the home item.
                SheetGrid grid = (SheetGrid) resolved;
                tryLocateHomeItem(Sheet.getLocator(grid.getSheetEngineWrapper().getSheetId()));
            }

            @Override
            public void visit(Search.ReportResult result) {
                ReportGrid grid = (ReportGrid) resolved;
                tryLocateHomeItem(Report.getLocator(grid.getSheetEngineWrapper().getSheetId()));
            }

            @Override
            public void visit(Search.DashboardResult result) {
                // The dashboard item is looked up by its own locator, unlike sheets and reports,
                // which go through their engine's sheet id.
                DashboardItem dashboard = (DashboardItem) resolved;
                tryLocateHomeItem(dashboard.getLocator());
            }

            @Override
            public void visit(Search.RowResult result) { }

            @Override
            public void visit(Search.CommentThreadResult result) { }

            @Override
            public void visit(Search.AttachmentResult result) { }

            @Override
            public void visit(Search.SheetSummaryFieldResult result) { }

            @Override
            public void visit(Search.FolderResult result) { }

            @Override
            public void visit(Search.WorkspaceResult result) { }

            @Override
            public void visit(Search.TemplateResult result) { }

            @Override
            public void visit(Search.TemplateRowResult result) { }

            @Override
            public void visit(Search.TemplateCommentThreadResult result) { }

            @Override
            public void visit(Search.TemplateAttachmentResult result) { }

            @Override
            public void visit(Search.TemplateSheetSummaryFieldsResult result) { }
        }

        HomeLeafItemVisitor visitor = new HomeLeafItemVisitor();
        result.accept(visitor);
        return visitor.result;
    }

    /**
     * Blocks the calling thread until the home refresh finishes; it is only called from the
     * background work above. An interrupt ends the wait early and is not rethrown.
     */
    private void refreshHome() {
        CallbackFuture refresh = getSession().getHome().refresh();

        try {
            AsyncUtil.waitFor(refresh);
        } catch (InterruptedException ignore) { }
    }

    /**
     * Returns false only when the resolved locator cannot be found in the session; otherwise each
     * result type opens its screen and the method returns true.
     */
    private boolean openResult(final Search.Result searchResult, Locator target) {
        // Resolve target locator
        final Locatable resolved = SessionLocate.locate(getSession(), target);

        if (resolved == null) {
            return false;
        }

        searchResult.accept(new Search.ResultVisitor() {
            @Override
            public void visit(Search.SheetResult result) {
                SheetGrid sheet = (SheetGrid) resolved;
                GridActivity.startActivity(SearchActivity.this, sheet.getLocator(), null);
            }

            @Override
            public void visit(Search.ReportResult result) {
                ReportGrid report = (ReportGrid) resolved;
                GridActivity.startActivity(SearchActivity.this, report.getLocator(), null);
            }

            @Override
            public void visit(Search.RowResult result) {
                Row row = (Row) resolved;
                // Opens the row's grid with that row selected and measures the grid's load time.
                GridActivity.startActivityAndMeasureLoadTime(SearchActivity.this,
                        GridActivity.getStartIntentWithRow(SearchActivity.this, row.getGrid().getLocator(), row.getId(), false));
            }

            @Override
            public void visit(Search.CommentThreadResult result) {
                CommentThread commentThread = (CommentThread) resolved;
                // Request codes 1 (comment thread) and 2 (attachment) are the only results opened
                // for a result, and onActivityResult ignores what comes back.
                CommentThreadActivity.Companion.startForResult(SearchActivity.this, commentThread.getLocator(), 1);
            }

            @Override
            public void visit(Search.AttachmentResult result) {
                Attachment attachment = (Attachment) resolved;
                OpenAttachmentActivity.startForResult(SearchActivity.this, attachment.getLocator(), attachment.getInfo(),
                        false, 2, ApptentiveEngagement.ATTACHMENT_VIEWED);
            }

            @Override
            public void visit(Search.TemplateResult result) {
                // All four template-based result kinds open the owning template in the home screen
                // rather than a specific row, comment or attachment.
                UserTemplate template = (UserTemplate) resolved;
                NewHomeActivity.startActivity(SearchActivity.this, template.getLocator());
            }

            @Override
            public void visit(Search.TemplateRowResult result) {
                UserTemplate template = (UserTemplate) resolved;
                NewHomeActivity.startActivity(SearchActivity.this, template.getLocator());
            }

            @Override
            public void visit(Search.TemplateCommentThreadResult result) {
                UserTemplate template = (UserTemplate) resolved;
                NewHomeActivity.startActivity(SearchActivity.this, template.getLocator());
            }

            @Override
            public void visit(Search.TemplateAttachmentResult result) {
                UserTemplate template = (UserTemplate) resolved;
                NewHomeActivity.startActivity(SearchActivity.this, template.getLocator());
            }

            @Override
            public void visit(Search.DashboardResult result) {
                DashboardItem dashboardItem = (DashboardItem) resolved;
                // Opens the dashboard through the item's dashboard locator, not its home-item
                // locator.
                DashboardActivity.Companion.startActivity(SearchActivity.this, dashboardItem.getDashboardLocator());
            }

            @Override
            public void visit(Search.SheetSummaryFieldResult result) {
                SheetSummaryField summaryFields = (SheetSummaryField) resolved;
                // Opens the summary field's holder grid, focused on that field, and measures load
                // time.
                GridActivity.startActivityAndMeasureLoadTime(SearchActivity.this, GridActivity.getStartIntentWithSummaryField(
                        SearchActivity.this, summaryFields.getHolderGrid().getLocator(), summaryFields.getId(), false));
            }

            @Override
            public void visit(Search.TemplateSheetSummaryFieldsResult result) {
                UserTemplate unresolved = (UserTemplate) resolved;
                NewHomeActivity.startActivity(SearchActivity.this, unresolved.getLocator());
            }

            @Override
            public void visit(Search.FolderResult result) {
                Folder folder = (Folder) resolved;
                NewHomeActivity.startActivity(SearchActivity.this, folder.getLocator());
            }

            @Override
            public void visit(Search.WorkspaceResult result) {
                Workspace workspace = (Workspace) resolved;
                NewHomeActivity.startActivity(SearchActivity.this, workspace.getLocator());
            }
        });

        return true;
    }

    /**
     * Returns false only when the WorkApp data object is no longer in the session; its lookup only
     * checks presence. Sheet and report results open a page by result id, while rows, comments,
     * attachments and summary fields open their sheet with that item.
     */
    private boolean openWorkAppResult(final Search.Result searchResult) {
        WorkAppDataObject dataObject = SessionLocate.locate(getSession(), m_appLocator);

        if (dataObject == null) {
            return false;
        }

        searchResult.accept(new Search.ResultVisitor() {
            @Override
            public void visit(Search.SheetResult result) {
                startActivity(WorkAppActivity.Companion.getIntentForPage(SearchActivity.this, m_appLocator, result.getId(), null));
            }

            @Override
            public void visit(Search.ReportResult result) {
                startActivity(WorkAppActivity.Companion.getIntentForPage(SearchActivity.this, m_appLocator, result.getId(), null));
            }

            @Override
            public void visit(Search.RowResult result) {
                startActivity(WorkAppActivity.Companion.getIntentForSheetPageAndSelectedRow(SearchActivity.this, m_appLocator,
                        result.getSheetId(), result.getId()));
            }

            @Override
            public void visit(Search.CommentThreadResult result) {
                startActivity(WorkAppActivity.Companion.getIntentForGridWithCommentThread(SearchActivity.this, m_appLocator,
                        result.getSheetId(), result.getId()));
            }

            @Override
            public void visit(Search.AttachmentResult result) {
                startActivity(WorkAppActivity.Companion.getIntentForGridWithAttachment(SearchActivity.this, m_appLocator,
                        result.getSheetId(), result.getId()));
            }

            @Override
            public void visit(Search.SheetSummaryFieldResult result) {
                startActivity(WorkAppActivity.Companion.getIntentForSheetPageAndSummaryField(SearchActivity.this, m_appLocator,
                        result.getSheetId(), result.getId()));
            }

            // Dashboard, folder, workspace and template results open nothing in WorkApp mode, yet
            // the method still returns true, so no alert appears for them.
            @Override
            public void visit(Search.DashboardResult result) {
            }

            @Override
            public void visit(Search.FolderResult result) {
            }

            @Override
            public void visit(Search.WorkspaceResult result) {
            }

            @Override
            public void visit(Search.TemplateResult result) {
            }

            @Override
            public void visit(Search.TemplateRowResult result) {
            }

            @Override
            public void visit(Search.TemplateCommentThreadResult result) {
            }

            @Override
            public void visit(Search.TemplateAttachmentResult result) {
            }

            @Override
            public void visit(Search.TemplateSheetSummaryFieldsResult result) {
            }
        });

        return true;
    }

    /**
     * Safe to call with no action mode open; onDestroyActionMode clears the field once the mode
     * ends.
     */
    private void finishActionMode() {
        if (m_actionMode != null) {
            m_actionMode.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onPermissionsGranted(PermissionDescriptor permission, Bundle args) {
        // Permission results go to the barcode controller first, if one is open, then to the base
        // activity.
        if (m_barcodeCaptureController != null) {
            // While the scanner is open, the controller sees the permission result before the base
            // activity; the base always receives it as well.
            m_barcodeCaptureController.onPermissionsGranted(permission, args);
        }
        super.onPermissionsGranted(permission, args);
    }

    @Override
    public void onPermissionsDenied(PermissionDescriptor permission, Bundle args) {
        // Same ordering as for granted permissions: controller first when present, then the base.
        if (m_barcodeCaptureController != null) {
            m_barcodeCaptureController.onPermissionsDenied(permission, args);
        }
        super.onPermissionsDenied(permission, args);
    }

    @Override
    public void onPermissionsTooManyRequests(PermissionDescriptor permission, Bundle args) {
        // Same ordering again for repeated requests: controller first if present, then the base.
        if (m_barcodeCaptureController != null) {
            m_barcodeCaptureController.onPermissionsTooManyRequests(permission, args);
        }
        super.onPermissionsTooManyRequests(permission, args);
    }

    /**
     * Host handed to the barcode controller; it forwards only options menu and action bar
     * invalidation and permission requests to the activity, and every other method throws
     * IllegalStateException.
     */
    private class ViewControllerHostImpl implements ViewControllerHost {
        @Override
        public void invalidateOptionsMenu() {
            SearchActivity.this.invalidateOptionsMenu();
        }

        @Override
        public void invalidateActionBar() {
            // Lets the controller hide the action bar while it exists and show it again after
            // dismissal.
            SearchActivity.this.invalidateActionBar();
        }

        @Override
        public ActionMode startActionMode(ActionMode.Callback callback) {
            throw new IllegalStateException("Not implemented");
        }

        public void cancelActionMode() {
            throw new IllegalStateException("Not implemented");
        }

        @Override
        public void notificationAlert(CharSequence message) {
            throw new IllegalStateException("Not implemented");
        }

        @Override
        public void errorAlert(CharSequence message, DialogTracker.OnErrorDismissListener dismissListener) {
            throw new IllegalStateException("Not implemented");
        }

        @Override
        public Dialog showProgress(CharSequence message, DialogInterface.OnCancelListener cancelListener) {
            throw new IllegalStateException("Not implemented");
        }

        @Override
        public void showDelayedProgress(CharSequence message, DialogInterface.OnCancelListener cancelListener) {
            throw new IllegalStateException("Not implemented");
        }

        @Override
        public void showDialog(Dialog dialog) {
            throw new IllegalStateException("Not implemented");
        }

        @Override
        public void dismissDialog(Dialog dialog) {
            throw new IllegalStateException("Not implemented");
        }

        @Override
        public void dismissActiveDialog() {
            throw new IllegalStateException("Not implemented");
        }

        @Override
        public boolean obtainPermissions(PermissionDescriptor permission, Bundle bundle) {
            // Permission results come back through the activity's onPermissions callbacks, which
            // pass them on to the controller.
            return SearchActivity.this.obtainPermissions(permission, bundle);
        }

        @Override
        public void showPopupWindow(PopupWindow popupWindow, View container, int x, int y, int height) {
            throw new IllegalStateException("Not implemented");
        }

        @Override
        public void dismissActivePopupWindow() {
            throw new IllegalStateException("Not implemented");
        }
    }
}
