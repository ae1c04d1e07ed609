/*
 * Keeps at most one dialog and one popup window on screen for the activity, dismissing the current
 * one before a new one is shown. Delayed progress is timed with a Handler: showDelayedProgress
 * schedules the progress dialog 500 ms ahead, and dismissActiveDialog cancels it if it is still
 * pending. Once the delayed progress is shown, dismissActiveDialog keeps it visible for at least
 * 500 ms. A configuration change goes to the active dialog if that dialog handles it; otherwise
 * phone dialogs are widened to full width in portrait. onDestroy cancels pending callbacks and
 * forces dismissal of what remains.
 */
package com.cytefen.android.activity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.cytefen.android.framework.util.ConfigurationChangeListener;
import com.cytefen.android.util.ScreenUtil;

/**
 * Encapsulates the logic for launching dialogs.
 */
public final class DialogTracker
{
    public interface OnErrorDismissListener
    {
        void onDismiss();
    }

    /**
     * Created on the thread that builds the tracker, so the delayed runnables run on that thread's
     * looper.
     */
    private final Handler m_delayedProgressHandler;
    /**
     * Snapshot of the last application configuration seen, used to tell whether the orientation
     * changed between calls.
     */
    private final Configuration m_currentConfiguration;
    private final Activity m_activity;

    private Dialog m_activeDialog;
    private PopupWindow m_activePopupWindow;
    private CharSequence m_delayedProgressText;
    private DialogInterface.OnCancelListener m_delayedProgressOnCancel;
    private final Runnable m_showDelayedProgressRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (m_activity.isFinishing())
            {
                return;
            }
            m_activeDialog =  showProgress(m_delayedProgressText, m_delayedProgressOnCancel);
            // Must come after showProgress, because showProgress dismisses the previous dialog and
            // that resets the start time to -1. This start time is what makes dismissActiveDialog
            // enforce the 500 ms minimum.
            m_delayedProgressStartTime = System.currentTimeMillis();
        }
    };
    private final Runnable m_hideDelayedProgressRunnable = () -> dismissActiveDialogImmediately();
    /**
     * -1 means no delayed progress is on screen, so a dismissal happens immediately.
     */
    private long m_delayedProgressStartTime = -1;

    public DialogTracker(Activity activity)
    {
        m_activity = activity;
        m_delayedProgressHandler = new Handler();
        m_currentConfiguration = new Configuration();
    }

    public void notificationAlert(CharSequence messageId)
    {
        dismissActiveDialogImmediately();

        if (m_activity.isFinishing())
        {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(m_activity);
        builder.setMessage(messageId);
        builder.setPositiveButton(android.R.string.ok, null);
        showDialog(builder.create());
    }

    public void errorAlert(CharSequence message, final OnErrorDismissListener listener)
    {
        this.dismissActiveDialogImmediately();

        if (m_activity.isFinishing())
        {
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(m_activity);
        builder.setMessage(message);
        // Both the OK button and a back-press cancel notify the listener; outside touches are
        // turned off below, so the dialog cannot close without it.
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> { if (listener != null) listener.onDismiss(); } );
        builder.setOnCancelListener((DialogInterface dialog) -> { if (listener != null) listener.onDismiss(); });

        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        showDialog(alert);
    }

    public Dialog showProgress(CharSequence message, DialogInterface.OnCancelListener onCancel)
    {
        dismissActiveDialogImmediately();
        // The dialog is indeterminate and can be cancelled only when an onCancel listener is
        // given. Called directly, this sets no minimum-display start time; only the delayed path
        // does.
        m_activeDialog = ProgressDialog.show(
                m_activity,
                null,
                message,
                true,
                onCancel != null,
                onCancel);
        m_activeDialog.setCanceledOnTouchOutside(false);
        return m_activeDialog;
    }

    public void showDelayedProgress(CharSequence message, DialogInterface.OnCancelListener onCancel)
    {
        removeDelayCallbacks();

        m_delayedProgressText = message;
        m_delayedProgressOnCancel = onCancel;
        if (m_activeDialog != null)
        {
            // If another dialog is currently active, immediately show the progress dialog
            m_showDelayedProgressRunnable.run();
        }
        else
        {
            // Show the dialog after 500ms overriding any one previously scheduled
            m_delayedProgressHandler.postDelayed(m_showDelayedProgressRunnable, 500);
        }
    }

    public void showDialog(Dialog dialog)
    {
        dismissActiveDialogImmediately();
        m_activeDialog = dialog;
        m_activeDialog.show();
        // Passing true refreshes the stored configuration snapshot, so a later orientation change
        // is measured from the moment this dialog appeared.
        adjustDialogWidth(true);
    }

    public void showBottomSheetDialog(Dialog dialog)
    {
        dismissActiveDialogImmediately();
        m_activeDialog = dialog;
        // Unlike showDialog, this leaves the window width as the dialog itself sets it.
        m_activeDialog.show();
    }

    public void dismissDialog(Dialog dialog)
    {
        // Only the tracked dialog is dismissed; a reference to a dialog that has since been
        // replaced is ignored.
        if (dialog == m_activeDialog)
        {
            dismissActiveDialog();
        }
    }

    public void dismissActiveDialog()
    {
        removeDelayCallbacks();

        if (m_delayedProgressStartTime == -1)
        {
            // Dialog has already been dismissed or was never shown
            dismissActiveDialogImmediately();
        }
        else
        {
            // Always make the dialog show for at least 500ms
            long elapsedTime = System.currentTimeMillis() - m_delayedProgressStartTime;
            // Example: shown 200 ms ago, the hide is posted 300 ms ahead. Any later show call
            // cancels that posted hide through removeDelayCallbacks.
            if (elapsedTime >= 500)
            {
                m_hideDelayedProgressRunnable.run();
            }
            else
            {
                m_delayedProgressHandler.postDelayed(m_hideDelayedProgressRunnable, 500 - elapsedTime);
            }
        }
    }

    private void dismissActiveDialogImmediately()
    {
        doDismissActiveDialogImmediately(false);
    }

    private void doDismissActiveDialogImmediately(boolean bForceDismiss)
    {
        removeDelayCallbacks();

        // These are cleared before the dialog check, so pending or shown delayed progress is
        // forgotten even when no dialog is tracked.
        m_delayedProgressText = null;
        m_delayedProgressOnCancel = null;
        m_delayedProgressStartTime = -1;

        if (m_activeDialog != null)
        {
            // If the activity is already destroyed and dismissal is not forced, the dialog and its
            // reference are left as they are; onDestroy forces the dismissal.
            if (bForceDismiss || !m_activity.isDestroyed())
            {
                m_activeDialog.dismiss();
                m_activeDialog = null;
            }
        }
    }

    private void removeDelayCallbacks()
    {
        m_delayedProgressHandler.removeCallbacks(m_showDelayedProgressRunnable);
        m_delayedProgressHandler.removeCallbacks(m_hideDelayedProgressRunnable);
    }

    public void showPopupWindow(PopupWindow popupWindow, View parent, int gravity, int x, int y)
    {
        // Any popup already shown is dismissed first, so only one is tracked.
        dismissActivePopupWindow();
        m_activePopupWindow = popupWindow;
        m_activePopupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void dismissActivePopupWindow()
    {
        if (m_activePopupWindow != null)
        {
            m_activePopupWindow.dismiss();
            m_activePopupWindow = null;
        }
    }

    public boolean isPopupWindowActive()
    {
        return (m_activePopupWindow != null);
    }

    public void onDestroy()
    {
        removeDelayCallbacks();
        doDismissActiveDialogImmediately(true);
        dismissActivePopupWindow();
    }

    void onConfigurationChanged(Configuration newConfig)
    {
        if (delegateConfigurationChangeToActiveDialog(newConfig))
        {
            return;
        }

        // Compares against the application context's configuration rather than newConfig.
        // updateFrom copies the changed fields into the snapshot and returns a bit mask of them,
        // and the width is reapplied when that mask includes orientation.
        Configuration originalConfig = m_activity.getApplicationContext().getResources().getConfiguration();
        int configurationChanges = m_currentConfiguration.updateFrom(originalConfig);
        if (Configuration.needNewResources(configurationChanges, ActivityInfo.CONFIG_ORIENTATION))
        {
            adjustDialogWidth(false);
        }
    }

    /**
     * @return true if active dialog handles config changes
     */
    private boolean delegateConfigurationChangeToActiveDialog(Configuration newConfig)
    {
        if (m_activeDialog instanceof ConfigurationChangeListener)
        {
            ((ConfigurationChangeListener) m_activeDialog).onConfigurationChanged(newConfig);
            return true;
        }
        return false;
    }

    private void adjustDialogWidth(boolean isConfigChange)
    {
        if (isConfigChange)
        {
            m_currentConfiguration.updateFrom(m_activity.getApplicationContext().getResources().getConfiguration());
        }

        // Change dialog width to full on portrait mode for a phone to
        // look nice and keep wrap_content (default dialog width) for others.
        if ((null != m_activeDialog) && (null != m_activeDialog.getWindow()) && !ScreenUtil.isTablet(m_activity))
        {
            int newOrientation = m_activity.getApplicationContext().getResources().getConfiguration().orientation;
            int dialogWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (newOrientation == Configuration.ORIENTATION_PORTRAIT)
            {
                dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            m_activeDialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
