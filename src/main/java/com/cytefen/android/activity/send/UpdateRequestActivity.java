/*
 * Screen that sends an update request for one row by mail and returns a result to the activity
 * that launched it. The static starter puts the row locator in the intent, and onCreate injects
 * the repositories before the base class runs. initData titles the screen with the row's one-based
 * position and fills UpdateRequestView, or finishes with result code 1 if the row is gone.
 * sendRequest sends the view's input through the session, tracked by m_pendingModelCall, and
 * closes with RESULT_OK on success.
 */
package com.cytefen.android.activity.send;

import android.app.Activity;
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
import com.cytefen.android.framework.providers.UserSettingsProvider;
import com.cytefen.android.framework.util.ErrorUtil;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsScreen;
import com.cytefen.android.model.Grid;
import com.cytefen.android.model.Locator;
import com.cytefen.android.model.Row;
import com.cytefen.android.repositories.contacts.ContactsRepository;
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository;
import com.cytefen.android.util.PendingModelCall;
import com.cytefen.smsheet.async.CallbackFactory;
import com.cytefen.smsheet.async.CallbackFuture;

import java.util.EnumSet;

public final class UpdateRequestActivity extends CommonMailActivity<Row> {
    public ContactsRepository m_contactsRepository;
    public ContactsSearchRepository m_contactsSearchRepository;
    public UserSettingsProvider m_userSettingsProvider;

    public boolean m_isInitialized;
    /**
     * Holds the in-flight request: set in sendRequest and cancelled in onDestroy.
     */
    public final PendingModelCall m_pendingModelCall;

    /**
     * The locator is stored with fillIntent. Unlike SendActivity's intent, this one has no
     * openForCard extra.
     */
    public static void startForRequest(Activity ctxt, Locator<Row> row, int requestCode) {
        Intent intent = new Intent(ctxt, UpdateRequestActivity.class);
        ObjectInfoActivity.fillIntent(intent, row);
        intent.putExtra("defaultOptions", 7);
        ctxt.startActivityForResult(intent, requestCode);
    }

    public UpdateRequestActivity() {
        super();
        Handler handler = new Handler(Looper.getMainLooper());
        CallbackFactory.FromHandler factory = new CallbackFactory.FromHandler(handler);
        m_pendingModelCall = new PendingModelCall(factory, EnumSet.of(PendingModelCall.Option.CancelOnReset));
    }

    @Override
    public void reportMetricsScreen() {
        MetricsScreen.UPDATE_REQUEST.report();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection is skipped when there is no session component, leaving the repository fields
        // null. It runs before super.onCreate so that base-class callbacks see the fields.
        SessionComponent component = ((Cytefen)getApplicationContext()).getSessionComponent();
        if (component != null) {
            component.inject(this);
        }
        super.onCreate(savedInstanceState);
        if (!super.isInitialized()) return;
        m_isInitialized = true;
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_update_request);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // initData casts m_view to UpdateRequestView, so update_layout must be one.
        m_view = (CommonMailView)findViewById(R.id.update_layout);
    }

    @Override
    public Locator<? extends Grid> getGridLocator() {
        // Always the locator of the row's own grid.
        Row row = getObject();
        return row.getGrid().getLocator();
    }

    @Override
    public void initData() {
        final Row row = getObject();
        final Resources resources = getResources();
        final UpdateRequestView view = (UpdateRequestView)m_view;

        // Row no longer in the grid? Nothing to send to.
        boolean missingObject = false;
        // The read lock is held across the row lookup and setData, and the finally block releases
        // it even if setData throws.
        row.getGrid().getSheetEngineWrapper().lockForRead();
        try {
            // The one-based position is computed first: index 2 gives 3. A missing row has a
            // negative index, and -1 gives 0, so the check below treats any result of 0 or less as
            // missing.
            int rowNumber = row.getGrid().getSheetEngineWrapper().findRowById(row.getId()) + 1;
            if (rowNumber <= 0) {
                missingObject = true;
            } else {
                setTitle(String.format(resources.getString(R.string.update_request_title), rowNumber));
                view.setData(row, m_contactsRepository, m_contactsSearchRepository, m_userSettingsProvider);
            }
        } finally {
            row.getGrid().getSheetEngineWrapper().unlockForRead();
        }

        if (missingObject) {
            // Result code 1 lets the caller tell a missing row apart from RESULT_OK.
            setResult(1);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the pending request before the base class tears down.
        m_pendingModelCall.cancel();
        m_isInitialized = false;
        super.onDestroy();
    }

    @Override
    public boolean isInitialized() {
        // True only when the base class is initialized and onCreate got past its own check; it
        // turns false again after onDestroy.
        return super.isInitialized() && m_isInitialized;
    }

    @Override
    public void sendRequest() {
        // Sends the view's input through the session and registers the future. On success the
        // screen returns RESULT_OK and finishes, and failures are worded through failed_to_send
        // and ErrorUtil. clearProgress dismisses the delayed progress dialog.
        showDelayedProgress(getString(R.string.saving_your_data), null);
        CallbackFuture future = m_view.getUserInput().send(getSession());
        m_pendingModelCall.setCurrent(future, new DefaultCallback<Object>(this, future) {
            @Override
            public void clearProgress() { UpdateRequestActivity.this.dismissActiveDialog(); }
            @Override public void onSuccess(Object value) {
                UpdateRequestActivity.this.setResult(RESULT_OK);
                UpdateRequestActivity.this.finish();
            }
            @Override
            public String getErrorMessage(Throwable t) {
                return UpdateRequestActivity.this.getString(R.string.failed_to_send, ErrorUtil.getErrorMessage(UpdateRequestActivity.this, t));
            }
        });
    }

    @Override
    public void onColumnPickerSelected() {
        MetricsEvents
            .makeUIAction(Action.COLUMN_PICKER, Label.UPDATE_REQUEST)
            .report();
    }

    @Override
    public Grid getGrid() {
        // The row carries its grid, so no session lookup is needed.
        return getObject().getGrid();
    }
}
