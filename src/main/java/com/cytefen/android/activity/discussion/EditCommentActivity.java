/*
 * Lets the user edit the text of an existing comment and save it, then returns a result code to
 * the activity that launched it. The base activity resolves the comment from the intent that
 * startForResult fills with a locator. onCreate then loads that comment's text into the edit view
 * and wires the view's save-enable signal to the Save menu item. Saving shows a progress dialog
 * and calls editComment on the comment's parent holder. The outcome arrives through
 * m_pendingSaveCall, and the callback either finishes with an Updated status, shows a not-found
 * alert, or sets a failure or cancel result.
 */
package com.cytefen.android.activity.discussion;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.cytefen.android.R;
import com.cytefen.android.activity.base.DefaultCallback;
import com.cytefen.android.framework.util.DialogTracker;
import com.cytefen.android.activity.base.ObjectInfoActivity;
import com.cytefen.android.activity.sheet.GridChildObjectInfoActivity;
import com.cytefen.android.metrics.ApptentiveEngagement;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsScreen;
import com.cytefen.android.model.Comment;
import com.cytefen.android.model.CommentThread;
import com.cytefen.android.model.Grid;
import com.cytefen.android.model.Locator;
import com.cytefen.android.util.MetricsUtil;
import com.cytefen.android.util.PendingModelCall;
import com.cytefen.smsheet.async.CallbackFactory;
import com.cytefen.smsheet.async.CallbackFuture;

import java.util.EnumSet;

public class EditCommentActivity extends GridChildObjectInfoActivity<Comment> {
    /**
     * Result code passed to setResult by onFailure when the failure carries an exception; a
     * failure with a null exception yields RESULT_CANCELED instead.
     */
    public static final int RESULT_FAILURE = 4;
    // Views
    private EditCommentView m_editCommentView;

    /**
     * Set true only as the last step of onCreate and cleared in onDestroy, so isInitialized
     * reports false if onCreate returned early.
     */
    private boolean m_isInitialized;
    /**
     * Null until onCreateOptionsMenu runs, which may be after onCreate; the save-enable listener
     * checks for null for that reason.
     */
    private MenuItem m_saveMenuItem;
    /**
     * Holds the in-flight save so its callback is delivered through the Handler-based factory
     * built in the constructor.
     */
    private final PendingModelCall m_pendingSaveCall;

    public static void startForResult(Activity activity, Locator<Comment> locator, int requestCode) {
        Intent intent = new Intent(activity, EditCommentActivity.class);
        fillIntent(intent, locator);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * new Handler() binds to the looper of the thread that constructs the activity.
     */
    public EditCommentActivity() {
        Handler handler = new Handler();
        CallbackFactory callbackFactory = new CallbackFactory.FromHandler(handler);
        m_pendingSaveCall = new PendingModelCall(callbackFactory, EnumSet.of(PendingModelCall.Option.CancelOnReset));
    }

    @Override
    public void reportMetricsScreen() {
        MetricsScreen.EDIT_COMMENT.report();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the base class could not initialize, the method returns before any view is set,
        // leaving m_editCommentView null and m_isInitialized false.
        if (!super.isInitialized()) {
            return;
        }

        setContentView(R.layout.activity_comment);

        m_editCommentView = (EditCommentView)findViewById(R.id.edit_discussion);
        // Seeds the editor with the comment's current text; the listener enables or disables Save
        // as the view reports changes.
        m_editCommentView.init(getObject().getText(), new EditCommentView.EditCommentListener() {
            @Override
            public void onEnableSave(boolean enableSave) {
                if (m_saveMenuItem != null) {
                    m_saveMenuItem.setEnabled(enableSave);
                }
            }
        });

        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setDisplayShowTitleEnabled(true);
        }

        m_isInitialized = true;
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy so any isInitialized check during teardown already sees
        // false.
        m_isInitialized = false;
        m_editCommentView = null;

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_menu_without_attachments, menu);
        m_saveMenuItem = menu.findItem(R.id.menu_save);

        // m_editCommentView is null if onCreate returned early, and then Save starts disabled.
        boolean saveEnabled = m_editCommentView != null && m_editCommentView.shouldEnableSave();
        m_saveMenuItem.setEnabled(saveEnabled);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Every menu click is reported, including ones passed on to the superclass.
        MetricsEvents.makeMenuClick(MetricsUtil.actionFromMenuId(id)).report();

        if (id == R.id.menu_save) {
            startSaveComment();
            return true;
        }
        else if (id == android.R.id.home) {
            // Up navigation discards the edit and reports RESULT_CANCELED.
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Grid getGrid() {
        return getObject().getGrid();
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean isInitialized() {
        return super.isInitialized() && m_isInitialized;
    }

    private void startSaveComment() {
        // Cancelling the progress dialog finishes the activity.
        DialogInterface.OnCancelListener progressCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        };

        showDelayedProgress(getString(R.string.saving_your_data), progressCancelListener);

        Comment comment = getObject();

        // The new text is sent through the comment's parent holder, which yields a future of the
        // updated CommentThread.
        CallbackFuture<CommentThread> callbackFuture = comment.getParent().getHolder()
            .editComment(m_editCommentView.getCommentText(), comment);

        m_pendingSaveCall.setCurrent(callbackFuture, new DefaultCallback<CommentThread>(this, callbackFuture) {
            @Override
            public void clearProgress() {
                // Dismisses the dialog opened by showDelayedProgress.
                dismissActiveDialog();
            }

            @Override
            public void onSuccess(CommentThread result) {
                ApptentiveEngagement.COMMENT_SAVED.report();
                // Marks the object Updated before finishing.
                setObjectStatus(ObjectInfoActivity.ObjectStatus.Updated);
                finish();
            }

            @Override
            public boolean onObjectNotFound() {
                // The RefreshNeeded status is set only when the user dismisses the error alert.
                DialogTracker.OnErrorDismissListener onDismissListener = new DialogTracker.OnErrorDismissListener() {
                    @Override
                    public void onDismiss() {
                        setObjectStatus(ObjectInfoActivity.ObjectStatus.RefreshNeeded);
                    }
                };
                errorAlert(getString(R.string.error_1006), onDismissListener);
                return true;
            }

            @Override
            public void onFailure(Throwable sourceException) {
                // The activity does not finish here, so the user stays on the edit screen with the
                // result preset.
                setResult(sourceException != null ? RESULT_FAILURE : RESULT_CANCELED);
            }
        });
    }
}
