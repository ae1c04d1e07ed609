/*
 * Screen that sends a row, sheet or report by mail and reports the outcome to the activity that
 * started it. Static helpers build the launch intent with the target's locator and an openForCard
 * flag. onCreate injects the repositories before the base class runs. The overrides give
 * CommonMailActivity the layout, view data, grid and grid locator for the target type, each chosen
 * by a Sendable.Visitor. sendRequest passes the view's input to the session, and m_pendingSendCall
 * tracks that call until it finishes or onDestroy detaches and cancels it.
 */
package com.cytefen.android.activity.send;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.widget.Toolbar;

import com.cytefen.android.R;
import com.cytefen.android.Cytefen;
import com.cytefen.android.activity.base.DefaultCallback;
import com.cytefen.android.activity.base.ObjectInfoActivity;
import com.cytefen.android.di.SessionComponent;
import com.cytefen.android.framework.model.CytefenItemId;
import com.cytefen.android.framework.providers.UserSettingsProvider;
import com.cytefen.android.framework.util.ErrorUtil;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsScreen;
import com.cytefen.android.model.Grid;
import com.cytefen.android.model.Locator;
import com.cytefen.android.model.ReportItem;
import com.cytefen.android.model.Row;
import com.cytefen.android.model.Sendable;
import com.cytefen.android.model.SheetItem;
import com.cytefen.android.repositories.contacts.ContactsRepository;
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository;
import com.cytefen.android.repositories.home.HomeRepository;
import com.cytefen.android.util.PendingModelCall;
import com.cytefen.smsheet.async.CallbackFactory;
import com.cytefen.smsheet.async.CallbackFuture;

import java.util.EnumSet;

/**
 * The Sendable type parameter lets one screen serve Row, SheetItem and ReportItem, with each
 * override branching through a visitor.
 */
public final class SendActivity extends CommonMailActivity<Sendable> {
    /**
     * These four fields are filled by injection in onCreate only when a session component exists;
     * otherwise they stay null.
     */
    public ContactsRepository m_contactsRepository;
    public ContactsSearchRepository m_contactsSearchRepository;
    public UserSettingsProvider m_userSettingsProvider;
    public HomeRepository m_homeRepository;

    /**
     * Set only after the base onCreate reports it is initialized, and cleared in onDestroy, so
     * isInitialized turns false once the screen is torn down.
     */
    public boolean m_isInitialized;
    /**
     * Holds the single in-flight send: set in sendRequest, then detached and cancelled in
     * onDestroy before the base teardown.
     */
    public final PendingModelCall m_pendingSendCall;
    /**
     * Read from the openForCard extra in onCreate; the only thing it changes is the row title in
     * initData.
     */
    public boolean m_openedForCard;

    /**
     * Both row starters build the same intent through getIntent and differ only in the openForCard
     * flag; the caller gets the outcome in onActivityResult under requestCode.
     */
    public static void startForRowRequest(Activity ctxt, Locator<Row> row, int requestCode) {
        Intent intent = SendActivity.getIntent(ctxt, row, false);
        ctxt.startActivityForResult(intent, requestCode);
    }
    public static void startForCardRequest(Activity ctxt, Locator<Row> row, int requestCode) {
        Intent intent = SendActivity.getIntent(ctxt, row, true);
        ctxt.startActivityForResult(intent, requestCode);
    }

    /**
     * Builds the non-card intent for callers that launch the screen themselves.
     */
    public static Intent getStartIntent(Context context, Locator<? extends Sendable> item) {
        return getIntent(context, item, false);
    }

    /**
     * The locator goes into the intent through ObjectInfoActivity.fillIntent, while defaultOptions
     * and openForCard are plain extras, and onCreate reads openForCard back.
     */
    public static Intent getIntent(Context ctxt, Locator<? extends Sendable> row, boolean openedForCard) {
        Intent intent = new Intent(ctxt, SendActivity.class);
        ObjectInfoActivity.fillIntent(intent, row);
        intent.putExtra("defaultOptions", 6);
        intent.putExtra("openForCard", openedForCard);
        return intent;
    }

    /**
     * PendingModelCall gets a callback factory built on a Handler bound to the main looper.
     */
    public SendActivity(){
        super();
        Handler handler = new Handler(Looper.getMainLooper());
        CallbackFactory.FromHandler factory = new CallbackFactory.FromHandler(handler);
        m_pendingSendCall = new PendingModelCall(factory, EnumSet.of(PendingModelCall.Option.CancelOnReset));
    }

    @Override
    public void reportMetricsScreen() {
        MetricsScreen.SEND.report();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The cast assumes the application object is Cytefen. With no session component, injection
        // is skipped and the repository fields stay null.
        SessionComponent component = ((Cytefen)getApplicationContext()).getSessionComponent();
        if (component != null) {
            component.inject(this);
        }
        // The fields are injected and this flag is read before super.onCreate, so any override the
        // base class calls during creation already sees them.
        m_openedForCard = getIntent().getBooleanExtra("openForCard", false);
        super.onCreate(savedInstanceState);
        // If the base class did not reach its initialized state, m_isInitialized stays false and
        // isInitialized reports false.
        if (!super.isInitialized()) return;
        m_isInitialized = true;
    }

    @Override
    public void initContentView() {
        // m_view is taken from send_layout, and initData later casts it to SendView, so the layout
        // must hold a SendView under that id.
        setContentView(R.layout.activity_send);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        m_view = (CommonMailView)findViewById(R.id.send_layout);
    }

    @Override
    public boolean isGridValid() {
        // Only a Row needs the base class's full grid check; sheets and reports pass without it.
        // accept returns the visitor it was given, so the result field is read straight off the
        // call.
        class FullGridCheckVisitor implements Sendable.Visitor {
            public boolean needFullGridObject;
            @Override public void visit(Row row) { needFullGridObject = true; }
            @Override public void visit(SheetItem sheet) {
                needFullGridObject = false;
            }
            @Override public void visit(ReportItem report) {
                needFullGridObject = false;
            }
        }
        boolean fullGrid = getObject().accept(new FullGridCheckVisitor()).needFullGridObject;
        if (!fullGrid)
            return true;
        return super.isGridValid();
    }

    @Override
    public void initData() {
        // Each target type sets the title and view data, and the visitor records whether the
        // target is gone; a missing target ends the screen with result code 1.
        final Sendable object = getObject();
        final Resources resources = getResources();
        final SendView view = (SendView)m_view;

        boolean missingObject = object.accept(new Sendable.Visitor() {
            public boolean missingObject;

            @Override
            public void visit(Row row) {
                // The sheet engine stays read-locked while the row is found and the view is
                // filled, and the finally block releases it even if setData throws.
                row.getGrid().getSheetEngineWrapper().lockForRead();
                try {
                    int rowNumber = row.getGrid().getSheetEngineWrapper().findRowById(row.getId());
                    // findRowById gives a zero-based index, which is negative when the row is no
                    // longer in the grid.
                    if (rowNumber < 0) {
                        missingObject = true;
                    } else {
                        if(m_openedForCard) {
                            setTitle(resources.getString(R.string.card_toolbar_send_card));
                        } else {
                            // The title shows the one-based position, so index 4 appears as row 5.
                            setTitle(String.format(resources.getString(R.string.send_row_number), rowNumber + 1));
                        }

                        view.setData(row, m_contactsRepository, m_contactsSearchRepository, m_userSettingsProvider);
                        // The column picker gets the row's zero-based index, not the one-based
                        // number shown in the title.
                        m_columnPickerInfo.rowIndex = row.getGrid().getSheetEngineWrapper().findRowById(row.getId());
                    }
                } finally {
                    row.getGrid().getSheetEngineWrapper().unlockForRead();
                }
            }

            @Override
            public void visit(SheetItem sheet) {
                setTitle(resources.getString(R.string.send_sheet));
                // The sheet is looked up by the last id in its locator. Any result that is not
                // HomeItem.Content marks the sheet missing, and that includes null, because
                // instanceof is false for null.
                CytefenItemId id = sheet.getLocator().getLast();
                HomeRepository.HomeItem homeItem = m_homeRepository.blockingLookup(id);

                if (homeItem instanceof HomeRepository.HomeItem.Content) {
                    HomeRepository.HomeItem.Content content = (HomeRepository.HomeItem.Content)homeItem;
                    String title = content.getName();
                    // The home item's name becomes the default mail subject in SendView.
                    view.setData(sheet, title, m_contactsRepository, m_contactsSearchRepository, m_userSettingsProvider);
                } else {
                    missingObject = true;
                }
            }

            @Override
            public void visit(ReportItem report) {
                // This uses the same lookup as the sheet case, with the report title string and
                // the report overload of setData.
                setTitle(resources.getString(R.string.send_report));
                CytefenItemId id = report.getLocator().getLast();
                HomeRepository.HomeItem homeItem = m_homeRepository.blockingLookup(id);

                if (homeItem instanceof HomeRepository.HomeItem.Content) {
                    HomeRepository.HomeItem.Content content = (HomeRepository.HomeItem.Content)homeItem;
                    String title = content.getName();
                    view.setData(report, title, m_contactsRepository, m_contactsSearchRepository, m_userSettingsProvider);
                } else {
                    missingObject = true;
                }
            }
        }).missingObject;

        // No Sheet/Row/Report. Nothing to send to.
        if (missingObject) {
            // Result code 1 differs from RESULT_OK, so the caller can tell a missing target apart
            // from a completed send.
            setResult(1);
            finish();
        }
    }

    @Override
    public void onColumnPickerSelected() {
        MetricsEvents
            .makeUIAction(Action.COLUMN_PICKER, Label.SEND)
            .report();
    }

    @Override
    public Locator<? extends Grid> getGridLocator() {
        // A Row yields its grid's own locator, while sheets and reports carry a grid locator
        // directly.
        Sendable sendable = getObject();

        class LocatorVisitor implements Sendable.Visitor {
            public Locator<? extends Grid> locator;

            @Override
            public void visit(Row row) {
                locator = row.getGrid().getLocator();
            }

            @Override
            public void visit(SheetItem sheet) {
                locator = sheet.getGridLocator();
            }

            @Override
            public void visit(ReportItem report) {
                locator = report.getGridLocator();
            }
        }
        return sendable.accept(new LocatorVisitor()).locator;
    }

    @Override
    public void onDestroy() {
        // The pending send is detached and cancelled before the base class tears down.
        m_pendingSendCall.detachAndCancel();
        m_isInitialized = false;
        super.onDestroy();
    }

    @Override
    public Grid getGrid() {
        // A Row already holds its grid. For a sheet or report, the grid is resolved through the
        // session from the grid locator and m_localSettingsRepository.
        final Sendable sendable = getObject();
        class GridVisitor implements Sendable.Visitor {
            public Grid grid;

            @Override
            public void visit(Row row) {
                grid = row.getGrid();
            }

            @Override
            public void visit(SheetItem sheet) {
                grid = getSession().locate(m_localSettingsRepository, sheet.getGridLocator());
            }

            @Override
            public void visit(ReportItem report) {
                grid = getSession().locate(m_localSettingsRepository, report.getGridLocator());
            }
        }
        return sendable.accept(new GridVisitor()).grid;
    }

    @Override
    public boolean isInitialized() {
        // Needs both the base state and this class's own flag, which is set only after a
        // successful onCreate and cleared in onDestroy.
        return super.isInitialized() && m_isInitialized;
    }

    @Override
    public void sendRequest() {
        // Shows delayed progress, sends the view's user input through the session, and registers
        // the returned future as the current call.
        showDelayedProgress(getString(R.string.saving_your_data), null);
        CallbackFuture future = m_view.getUserInput().send(getSession());
        // On success the screen returns RESULT_OK and closes. clearProgress dismisses the dialog,
        // and on failure the message wraps the text from ErrorUtil in failed_to_send.
        m_pendingSendCall.setCurrent(future, new DefaultCallback<Object>(this, future) {
            @Override
            public void clearProgress() { SendActivity.this.dismissActiveDialog(); }
            @Override public void onSuccess(Object value) {
                SendActivity.this.setResult(RESULT_OK);
                SendActivity.this.finish();
            }
            @Override
            public String getErrorMessage(Throwable t) {
                return SendActivity.this.getString(R.string.failed_to_send, ErrorUtil.getErrorMessage(SendActivity.this, t));
            }
        });
    }
}
