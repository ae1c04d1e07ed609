package com.cytefen.android.activity.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.LifecycleRegistryOwner;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.cytefen.android.AppController;
import com.cytefen.android.R;
import com.cytefen.android.activity.webdoc.WebDocActivity;
import com.cytefen.android.framework.activity.BasicActivity;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.framework.network.CallException;
import com.cytefen.android.util.ActionBarUtil;
import com.cytefen.android.util.ErrorUtil;

/**
 * CytefenActivityBase provides convenience methods for interacting with an activity, like notification alerts
 */
public abstract class CytefenActivityBase
    extends
        BasicActivity
    implements
        CytefenActivity,
        Permitter.Listener,
        LifecycleRegistryOwner
{
    private LifecycleRegistry m_lifecycleRegistry;

    protected CytefenActivityBase()
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The returned instance is not kept; the call only ensures analytics is set up before
        // super.onCreate runs.
        FirebaseAnalytics.getInstance(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy()
    {
        // Tracked dialogs and popups are released before the base class tears down the activity.
        m_dialogTracker.onDestroy();
        super.onDestroy();
    }

    @Override
    public LifecycleRegistry getLifecycle()
    {
        // Created lazily rather than in a field initializer, because a superclass constructor may
        // call getLifecycle before this class's fields are assigned.
        if (m_lifecycleRegistry == null) {
            m_lifecycleRegistry = new LifecycleRegistry(this);
        }

        return m_lifecycleRegistry;
    }

    @Override
    public void onBackPressed()
    {
        // The back metric is recorded after the default handling, even when that finishes the
        // activity.
        super.onBackPressed();

        MetricsEvents.makeBack().report();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {

            // The Up button always closes this activity rather than navigating to a parent screen.
            case android.R.id.home:
                // Finish the activity on button press
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu,
            View v,
            ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        MetricsEvents.makeLongPress().report();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The action bar size depends on the configuration, so it is recalculated on every change.
        ActionBarUtil.resizeSupportActionBar(this, getSupportActionBar());

        m_dialogTracker.onConfigurationChanged(newConfig);
    }

    /**
     * Show a non-blocking alert that just pops up to inform the user of something.
     */
    public void notificationAlert(CharSequence message)
    {
        m_dialogTracker.notificationAlert(message);
    }

    /**
     * Show a special error alert.
     */
    @Override
    public void errorAlert(CharSequence message,
            DialogTracker.OnErrorDismissListener onErrorDismissListener)
    {
        m_dialogTracker.errorAlert(message, onErrorDismissListener);
    }

    @Override
    public void onAccountLocked(CallException ex)
    {
        // A finishing or destroyed activity can no longer attach a dialog window, so the lock
        // notice is dropped.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(ErrorUtil.getErrorMessage(this, ex))
                .setNeutralButton(R.string.reset_password, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // A missing handler for the reset-password intent must not crash the app.
                        // It is reported and shown to the user instead.
                        try {
                            startActivity(WebDocActivity.startResetPasswordIntentZoomEnabled(CytefenActivityBase.this));
                        } catch (ActivityNotFoundException e) {
                            AppController.getInstance().getMetricsReporter().reportException(e,
                                    false,
                                    "Cannot start reset password activity");

                            notificationAlert(ErrorUtil.getErrorMessage(CytefenActivityBase.this, e));
                        }
                    }
                })
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Cancel rather than dismiss, so any cancel listener on the dialog also
                        // fires.
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        // Touching outside the dialog does not close it. Only the buttons or Back do.
        alert.setCanceledOnTouchOutside(false);
        // Shown through the tracker so dismissActiveDialog and onDestroy can also close it.
        m_dialogTracker.showDialog(alert);
    }

    @Override
    public Dialog showProgress(CharSequence message,
            DialogInterface.OnCancelListener onCancelListener)
    {
        return m_dialogTracker.showProgress(message, onCancelListener);
    }

    /**
     * Show a delayed progress dialog.
     *
     * @param message Progress message to display.
     * @param onCancelListener Listener to watch progress cancels.
     */
    public void showDelayedProgress(CharSequence message,
            DialogInterface.OnCancelListener onCancelListener)
    {
        m_dialogTracker.showDelayedProgress(message, onCancelListener);
    }

    /**
     * Gets an external URI launcher
     */
    public ExternalUriLauncher getExternalUriLauncher()
    {
        return m_externalUriLauncher;
    }

    public DialogTracker getDialogTracker()
    {
        return m_dialogTracker;
    }

    /**
     * Shows the given dialog through the dialog tracker.
     */
    public void showDialog(Dialog newDialog)
    {
        m_dialogTracker.showDialog(newDialog);
    }

    /**
     * Dismisses the given dialog through the dialog tracker.
     */
    public void dismissDialog(Dialog dialog)
    {
        m_dialogTracker.dismissDialog(dialog);
    }

    @Override
    public void dismissActiveDialog()
    {
        m_dialogTracker.dismissActiveDialog();
    }

    /**
     * Similar to {@link #showDialog(Dialog)} but for PopupWindow.
     *
     * @param popup PopupWindow to show.
     * @param anchor The view on which to pin the popup window
     * @param gravity Alignment of popup.
     * @param xPositionOffset Horizontal offset in pixels.
     * @param yPositionOffset Vertical offset in pixels.
     */
    public void showPopupWindow(PopupWindow popup,
            View anchor,
            int gravity,
            int xPositionOffset,
            int yPositionOffset)
    {
        m_dialogTracker.showPopupWindow(popup, anchor, gravity, xPositionOffset, yPositionOffset);
    }

    /**
     * Similar to {@link #dismissDialog} but for PopupWindows.
     */
    public void dismissActivePopupWindow()
    {
        m_dialogTracker.dismissActivePopupWindow();
    }

    protected boolean isPopupWindowActive()
    {
        return m_dialogTracker.isPopupWindowActive();
    }

    /**
     * Declaration order matters: field initializers run top to bottom, so m_dialogTracker must
     * come before the two fields that take it, or they would receive null.
     */
    private final DialogTracker m_dialogTracker = new DialogTracker(this);
    private final Permitter m_permitter = new Permitter(this, m_dialogTracker, this);
    private final ExternalUriLauncher m_externalUriLauncher = new ExternalUriLauncher(m_dialogTracker, this);

    public boolean obtainPermissions(int requestCode,
            Bundle args)
    {
        return m_permitter.obtainPermissions(requestCode, args);
    }

    public boolean canRequestPermission(int requestId)
    {
        return m_permitter.canRequestPermission(requestId);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions,
            int[] grantResults)
    {
        m_permitter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public AppCompatActivity getActivity()
    {
        return this;
    }

    /**
     * No-op default. Subclasses override this to continue the work that needed the permission.
     */
    @Override
    public void onPermissionsGranted(int requestId,
            Bundle args)
    {
        // do nothing
    }

    @Override
    public void onPermissionsDenied(int requestId,
            Bundle args)
    {
        String errorMessage = m_permitter.getPermissionErrorMessage(requestId);
        // Permissions without a configured message are denied silently.
        if (errorMessage != null) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * No-op default. Subclasses decide how to react when requests are throttled.
     */
    @Override
    public void onPermissionsTooManyRequests(int requestId,
            Bundle args)
    {
        // do nothing
    }
}
