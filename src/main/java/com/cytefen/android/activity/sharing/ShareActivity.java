/*
 * Drives the screen for adding collaborators to a shareable object, based on a locator passed in
 * the starting intent. onCreate resolves the Sharing target under the home read lock, sets up the
 * AddShareView, and keeps the save menu's enabled state in step with the view's validity. Saving
 * validates the addresses, then submits an add request whose completion sets RESULT_OK and
 * finishes. Group lookups from the collaborator view run on the global async queue. Both the add
 * call and the lookup call are tracked by PendingModelCall objects that are cancelled on destroy.
 */
package com.cytefen.android.activity.sharing;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.cytefen.android.AppController;
import com.cytefen.android.R;
import com.cytefen.android.activity.base.DefaultCallback;
import com.cytefen.android.activity.base.ObjectInfoActivity;
import com.cytefen.android.Cytefen;
import com.cytefen.android.di.SessionComponent;
import com.cytefen.android.framework.activity.Permitter;
import com.cytefen.android.framework.providers.UserSettingsProvider;
import com.cytefen.android.metrics.ApptentiveEngagement;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsScreen;
import com.cytefen.android.model.DashboardItem;
import com.cytefen.android.model.GroupLookup;
import com.cytefen.android.model.Home;
import com.cytefen.android.model.Report;
import com.cytefen.android.model.Session;
import com.cytefen.android.model.Shareable;
import com.cytefen.android.model.Sharing;
import com.cytefen.android.model.Sheet;
import com.cytefen.android.model.UserTemplate;
import com.cytefen.android.model.Workspace;
import com.cytefen.android.repositories.contacts.ContactsRepository;
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository;
import com.cytefen.android.util.AsyncUtil;
import com.cytefen.android.util.ErrorUtil;
import com.cytefen.android.util.MetricsUtil;
import com.cytefen.android.util.PendingModelCall;
import com.cytefen.android.widgets.email.CollaboratorSelectionView;
import com.cytefen.smsheet.async.CallbackFactory;
import com.cytefen.smsheet.async.CallbackFuture;
import com.cytefen.smsheet.async.Dispatcher;

import java.util.EnumSet;

import javax.inject.Inject;

import kotlin.Unit;

public class ShareActivity extends ObjectInfoActivity<Sharing> {
    /**
     * Both pending calls share one handler-based callback factory, and the Handler is bound to the
     * looper of the thread that constructs the activity.
     */
    private final PendingModelCall m_pendingAddCall;
    private final PendingModelCall m_pendingGroupLookupCall;
    /**
     * Set to true only after onCreate has passed every early return, and set back to false in
     * onDestroy.
     */
    private boolean m_isInitialized;
    private AddShareView m_view;

    private MenuItem m_saveMenu;

    private Sharing m_sharing;
    /**
     * Supplied by the view through setResultListener; handleGroupLookup calls it without a null
     * check, so the view must register it before any lookup completes.
     */
    private CollaboratorSelectionView.GroupValidatedListener m_groupValidatedListener;

    @Inject public UserSettingsProvider m_userSettingsProvider;
    @Inject public ContactsRepository m_contactsRepository;
    @Inject public ContactsSearchRepository m_contactsSearchRepository;

    @SuppressWarnings("SameParameterValue")
    public static void startForResult(Activity activity, Sharing object,
                                      boolean shareObjectOnly, int requestCode) {
        Intent intent = new Intent(activity, ShareActivity.class);
        fillIntent(intent, object.getLocator());
        // onCreate reads this flag with a default of true, so an intent without it shares only the
        // object itself.
        intent.putExtra("SHARE_OBJECT_ONLY", shareObjectOnly);
        activity.startActivityForResult(intent, requestCode);
    }

    public ShareActivity() {
        Handler handler = new Handler();
        CallbackFactory.FromHandler callbackFactory = new CallbackFactory.FromHandler(handler);
        m_pendingAddCall = new PendingModelCall(callbackFactory, EnumSet.of(PendingModelCall.Option.CancelOnReset));
        m_pendingGroupLookupCall = new PendingModelCall(callbackFactory, EnumSet.of(PendingModelCall.Option.CancelOnReset));
    }

    @Override
    public void reportMetricsScreen() {
        MetricsScreen.SHARE.report();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_share, menu);
        m_saveMenu = menu.findItem(R.id.menu_commit);
        // The menu and the view may be ready in either order, so both this method and the view's
        // change listener compute the enabled state.
        m_saveMenu.setEnabled(m_view != null && m_view.isValid());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        MetricsEvents.makeMenuClick(MetricsUtil.actionFromMenuId(id)).report();

        if (id == R.id.menu_commit) {
            if (m_view == null) {
                return true;
            }

            // Validation is asynchronous: the request is sent only if the lambda reports the
            // addresses as valid, and otherwise an alert is shown. Unit.INSTANCE is returned
            // because the callback is a Kotlin function type.
            m_view.clearEditState();

            m_view.validateAddress(isValid -> {
                if (isValid) {
                    sendRequest();
                } else {
                    notificationAlert(this.getString(R.string.share_validation_errors));
                }
                return Unit.INSTANCE;
            });
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // ObjectInfoActivity needs its members injected before its onCreate.
        SessionComponent sessionComponent = ((Cytefen) getApplicationContext()).getSessionComponent();
        // Without a session component, injection is skipped and the injected fields stay null.
        if (sessionComponent != null) {
            sessionComponent.inject(this);
        }
        super.onCreate(savedInstanceState);
        // The base class can finish or abandon setup, for example when the object cannot be
        // resolved; the rest of onCreate depends on getObject() and the session.
        if (!super.isInitialized()) {
            return;
        }

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        boolean shareObjectOnly = intent.getBooleanExtra("SHARE_OBJECT_ONLY", true);
        Home home = getSession().getHome();
        // The model graph is read under the home read lock; the finally block releases it even if
        // traversal throws.
        home.getReadLock().lock();
        try {
            // When the flag is false, the target is the sharing of the workspace that contains the
            // object's parent, rather than the object's own sharing.
            if (shareObjectOnly) {
                m_sharing = getObject();
            } else {
                m_sharing = getObject().getParent().getWorkspace().getSharing();
            }
        } finally {
            home.getReadLock().unlock();
        }

        setContentView(R.layout.activity_share);
        m_view = findViewById(R.id.add_share_layout);

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayShowTitleEnabled(true);
        }

        final Resources resources = getResources();
        // The visitor stores a title for each shareable type. Templates throw, because this screen
        // should never receive one.
        setTitle(getObject().getParent().accept(new Shareable.Visitor() {
            String title;

            @Override
            public void visit(Workspace workspace) {
                title = resources.getString(R.string.selectEditorActivity_title_workspace);
            }

            @Override
            public void visit(Sheet sheet) {
                title = resources.getString(R.string.selectEditorActivity_title_sheet);
            }

            @Override
            public void visit(Report report) {
                title = resources.getString(R.string.selectEditorActivity_title_report);
            }

            @Override
            public void visit(UserTemplate template) {
                throw new IllegalStateException("Template not shareable in UI");
            }

            @Override
            public void visit(DashboardItem dashboard) {
                title = resources.getString(R.string.selectEditorActivity_title_dashboard);
            }
        }).title);

        m_view.setData(getObject().getParent(), m_userSettingsProvider, m_contactsRepository, m_contactsSearchRepository);

        m_view.addChangeListener(() -> {
            if (m_saveMenu != null) {
                m_saveMenu.setEnabled(m_view != null && m_view.isValid());
            }
        });

        // Bridges the view's group validation to this activity: start runs an async lookup, and
        // setResultListener captures where results are delivered.
        m_view.setGroupValidationListener(new CollaboratorSelectionView.GroupValidator() {
            @Override
            public void start(GroupLookup.Request request, CollaboratorSelectionView.GroupValidationCallback callback) {
                startGroupLookup(request, callback);
            }

            @Override
            public void setResultListener(CollaboratorSelectionView.GroupValidatedListener listener) {
                m_groupValidatedListener = listener;
            }
        });

        m_isInitialized = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Contacts permission is requested on every resume, so it is requested again if the user
        // revoked it while away.
        obtainPermissions(Permitter.PERMISSION_REQUEST_CONTACTS, null);
    }

    @Override
    public void onDestroy() {
        // Both outstanding futures are cancelled before base teardown so that a late add or lookup
        // result does not reach the finishing activity.
        m_pendingAddCall.detachAndCancel();
        m_pendingGroupLookupCall.detachAndCancel();

        m_isInitialized = false;
        super.onDestroy();
    }

    private void sendRequest() {
        // The progress dialog shown here is dismissed by the callback's clearProgress.
        showDelayedProgress(getString(R.string.generic_share_progress), null);

        Sharing.AddRequest request = m_view.getUserInput();
        // The request goes to the Sharing chosen in onCreate (object or workspace) and carries the
        // object's home item.
        CallbackFuture future = m_sharing.add(getSession(), request, getObject().getHomeItem());

        m_pendingAddCall.setCurrent(future, new DefaultCallback<Object>(this, future) {
            @Override
            public void clearProgress() {
                dismissActiveDialog();
            }

            @Override
            public void onSuccess(Object result) {
                // On success the caller gets RESULT_OK and the object is marked Updated before the
                // activity closes.
                setResult(RESULT_OK);
                setObjectStatus(ObjectStatus.Updated);
                finish();
            }

            @Override
            public String getErrorMessage(Throwable throwable) {
                return ErrorUtil.getErrorMessage(ShareActivity.this, throwable);
            }
        });

        // Reported when the request is submitted, not when it succeeds.
        ApptentiveEngagement.ITEM_SHARED.report();
    }

    public void startGroupLookup(GroupLookup.Request request, CollaboratorSelectionView.GroupValidationCallback callback) {
        final Session session = getSession();

        // The lookup runs on the global async queue, off the UI thread; the session is captured
        // first so the background task does not call back into the activity to get it.
        CallbackFuture<GroupLookup.Result> futureLookup = Dispatcher.getGlobal().getAsyncQueue().submit(() -> new GroupLookup(session).lookup(request));

        handleGroupLookup(futureLookup, callback);
    }

    private void handleGroupLookup(final CallbackFuture<GroupLookup.Result> futureLookup, final CollaboratorSelectionView.GroupValidationCallback callback) {
        m_pendingGroupLookupCall.setCurrent(futureLookup, new com.cytefen.smsheet.async.Callback() {
            @Override
            public void onDone() {
                // In onDone the future has already completed, so its result is read without
                // blocking. It goes first to the view's listener, then to the optional per-request
                // callback as a valid or invalid flag.
                GroupLookup.Result result = AsyncUtil.getGuaranteedImmediateSuccess(futureLookup);
                m_groupValidatedListener.validated(result);
                if (callback != null) {
                    callback.completed(result.isValid());
                }
            }

            @Override
            public void onException(Throwable throwable) {
                // On failure, the per-request callback is never completed; the error is only
                // reported and shown.
                showGroupLookupError(throwable);
            }

            @Override
            public void onCancel() {
                // Cancellation is ignored
            }
        });
    }

    private void showGroupLookupError(Throwable throwable) {
        // The exception is sent to metrics with false as its second argument, then a user-facing
        // message is derived from the same throwable.
        AppController.getInstance().getMetricsReporter().reportException(throwable, false, "Share group look up failed");
        notificationAlert(ErrorUtil.getErrorMessage(this, throwable));
    }
}
