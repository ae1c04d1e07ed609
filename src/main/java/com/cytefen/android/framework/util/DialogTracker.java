/*
 * Tracks at most one dialog and one popup window per Activity; each dialog show method first
 * clears the previous dialog through dismissActiveDialogImmediately. Progress can be shown with a
 * delay: a main-looper Handler posts a show runnable, which is cancelled if the work finishes
 * first. Once shown, the dialog stays for at least MINIMUM_DELAY_MILLIS before a posted hide
 * runnable removes it. m_delayedProgressStartTime links the two halves. The owning activity must
 * forward onConfigurationChanged and onDestroy so dialog widths follow orientation and nothing
 * outlives it.
 */
package com.cytefen.android.framework.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.cytefen.android.util.ScreenUtil;

@SuppressWarnings("PMD.GodClass")
public final class DialogTracker {

    /**
     * Serves both as the default wait before a delayed progress dialog appears and as the shortest
     * time it stays visible once shown.
     */
    private static final long MINIMUM_DELAY_MILLIS = 500;

    /**
     * Baseline configuration recorded when a dialog is width-adjusted; onConfigurationChanged
     * compares against it to detect orientation changes.
     */
    public final Configuration m_currentConfiguration;
    public final Activity m_activity;
    public final Handler m_delayedProgressHandler;
    public CharSequence m_delayedProgressText;
    public DialogInterface.OnCancelListener m_delayedProgressOnCancel;
    public final Runnable m_showDelayedProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (m_activity.isFinishing()) {
                // this activity has gone away we don't need to show any progress
                return;
            }

            // The text and listener are read as arguments before showProgress clears those fields,
            // and the start time is stamped afterwards because that same call resets it to -1.
            m_activeDialog = showProgress(m_delayedProgressText, m_delayedProgressOnCancel);
            m_delayedProgressStartTime = System.currentTimeMillis();
        }
    };
    public Dialog m_activeDialog;
    public PopupWindow m_activePopupWindow;
    public final Runnable m_hideDelayedProgressRunnable = () -> dismissActiveDialogImmediately();
    /**
     * -1 means no delayed progress dialog is on screen; otherwise it holds the wall-clock
     * milliseconds when it appeared, read by dismissActiveDialog.
     */
    public long m_delayedProgressStartTime = -1;

    @SuppressLint("HandlerLeak")
    public DialogTracker(Activity activity) {
        m_activity = activity;
        // Posted show and hide runnables therefore run on the UI thread.
        m_delayedProgressHandler = new Handler(Looper.getMainLooper());
        m_currentConfiguration = new Configuration();
    }

    public void notificationAlert(CharSequence message) {
        dismissActiveDialogImmediately();

        if (m_activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(m_activity);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, null);
        showDialog(builder.create());
    }

    public void errorAlert(CharSequence message, final DialogTracker.OnErrorDismissListener listener) {
        dismissActiveDialogImmediately();

        if (m_activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(m_activity);
        builder.setMessage(message);
        // The listener may be null; it fires both for OK and for a back-key cancel, and touches
        // outside are ignored, so one of those two paths closes the dialog.
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            if (null != listener) {
                listener.onDismiss();
            }
        });
        builder.setOnCancelListener(dialog -> {
            if (null != listener) {
                listener.onDismiss();
            }
        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        showDialog(dialog);
    }

    public Dialog showProgress(CharSequence message, DialogInterface.OnCancelListener onCancelListener) {
        dismissActiveDialogImmediately();

        // Indeterminate, and cancelable only when a cancel listener is supplied.
        m_activeDialog = ProgressDialog.show(m_activity, null, message, true, onCancelListener != null, onCancelListener);
        m_activeDialog.setCanceledOnTouchOutside(false);
        return m_activeDialog;
    }

    public void showDelayedProgress(CharSequence message, DialogInterface.OnCancelListener onCancelListener) {
        showDelayedProgress(MINIMUM_DELAY_MILLIS, message, onCancelListener);
    }

    public void showDelayedProgress(long delayMillis, CharSequence message, DialogInterface.OnCancelListener onCancelListener) {
        // Drops any earlier pending show or hide, so only the latest request's timer remains.
        removeDelayCallbacks();

        m_delayedProgressText = message;
        m_delayedProgressOnCancel = onCancelListener;

        // Already showing a dialog, so we can update the message immediately.
        if (m_activeDialog != null) {
            // Runs the show step at once, replacing the active dialog with a new progress dialog
            // and restarting the minimum-visible clock.
            m_showDelayedProgressRunnable.run();
        } else {
            // Start a timer to perform the dialog showing, which can be canceled if the operation completes before the
            // timer callback is executed.
            m_delayedProgressHandler.postDelayed(m_showDelayedProgressRunnable, delayMillis);
        }
    }

    public void showDialog(Dialog dialog) {
        dismissActiveDialogImmediately();

        m_activeDialog = dialog;
        dialog.show();

        // On phones, the dialog stretches to the full screen width in portrait orientation.
        adjustDialogWidth(true);

    }

    /**
     * Unlike showDialog, no width adjustment is applied.
     */
    public void showBottomSheetDialog(Dialog dialog) {
        dismissActiveDialogImmediately();

        m_activeDialog = dialog;
        dialog.show();
    }

    public void dismissDialog(Dialog dialog) {
        // Ignores a dialog that is no longer the tracked one, so a late dismiss from an old dialog
        // cannot close a newer one.
        if (dialog == m_activeDialog) {
            dismissActiveDialog();
        }
    }

    // Note: This method will possibly delay dismissing a progress window so a very short dialog visibility does not cause
    // a noticeable flicker.
    public void dismissActiveDialog() {
        // Cancel any pending operations if we disappear.
        removeDelayCallbacks();

        if (m_delayedProgressStartTime != -1) {
            long elapsed = System.currentTimeMillis() - m_delayedProgressStartTime;

            // Example: shown at 1000 and dismissed at 1200 gives an elapsed 200, so the hide runs
            // 300 ms later; dismissed at 1700 gives 700, so it hides at once.
            if (elapsed >= MINIMUM_DELAY_MILLIS) {
                m_hideDelayedProgressRunnable.run();
            } else {
                // Not sufficient time has elapsed; schedule the hiding of the delayed progress dialog after the
                // minimum visible time.
                m_delayedProgressHandler.postDelayed(m_hideDelayedProgressRunnable, MINIMUM_DELAY_MILLIS - elapsed);
            }
        } else {
            // Covers dialogs not shown through the delayed path and a delayed show that was still
            // pending and has just been cancelled.
            dismissActiveDialogImmediately();
        }
    }

    public void dismissActiveDialogImmediately() {
        doDismissActiveDialogImmediately(false);
    }

    /**
     * Always clears the delayed-progress state; when the activity is destroyed and evenIfDestroyed
     * is false, the dialog is neither dismissed nor released.
     */
    public void doDismissActiveDialogImmediately(boolean evenIfDestroyed) {
        removeDelayCallbacks();
        m_delayedProgressText = null;
        m_delayedProgressOnCancel = null;
        m_delayedProgressStartTime = -1;
        // Only dismiss while the activity is alive, unless forced
        if (null != m_activeDialog && (evenIfDestroyed || !m_activity.isDestroyed())) {
            m_activeDialog.dismiss();
            m_activeDialog = null;
        }
    }

    public void removeDelayCallbacks() {
        m_delayedProgressHandler.removeCallbacks(m_showDelayedProgressRunnable);
        m_delayedProgressHandler.removeCallbacks(m_hideDelayedProgressRunnable);
    }

    public void showPopupWindow(PopupWindow popupWindow, View parent, int gravity, int x, int y) {
        dismissActivePopupWindow();
        m_activePopupWindow = popupWindow;
        m_activePopupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void dismissActivePopupWindow() {
        if (m_activePopupWindow != null) {
            m_activePopupWindow.dismiss();
            m_activePopupWindow = null;
        }
    }

    public boolean isPopupWindowActive() {
        return m_activePopupWindow != null;
    }

    public void onDestroy() {
        removeDelayCallbacks();
        // Forced, so the dialog is dismissed even after the activity is destroyed.
        doDismissActiveDialogImmediately(true);
        dismissActivePopupWindow();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // A dialog that handles configuration changes itself takes over completely, and the
        // baseline configuration is left as it was.
        if (delegateConfigurationChangeToActiveDialog(newConfig)) {
            return;
        }

        Configuration configuration = m_activity.getApplicationContext().getResources().getConfiguration();
        // updateFrom returns a bit mask of the fields that differ and copies the new values in, so
        // the next change is compared against this one.
        int configChanges = m_currentConfiguration.updateFrom(configuration);
        if (Configuration.needNewResources(configChanges, ActivityInfo.CONFIG_ORIENTATION)) {
            // Passes false because the baseline was just refreshed above.
            adjustDialogWidth(false);
        }
    }

    public boolean delegateConfigurationChangeToActiveDialog(Configuration newConfig) {
        if (m_activeDialog instanceof ConfigurationChangeListener) {
            ((ConfigurationChangeListener) m_activeDialog).onConfigurationChanged(newConfig);
            return true;
        }

        return false;
    }

    public void adjustDialogWidth(boolean isDialogAlreadyShowing) {
        if (isDialogAlreadyShowing) {
            // A newly shown dialog records the current configuration as the baseline for later
            // orientation checks.
            m_currentConfiguration.updateFrom(m_activity.getApplicationContext().getResources().getConfiguration());
        }
        if (m_activeDialog != null && m_activeDialog.getWindow() != null && !ScreenUtil.isTablet(m_activity)) {
            Resources appResources = m_activity.getApplicationContext().getResources();
            int width = ViewGroup.LayoutParams.WRAP_CONTENT;

            // make the dialog full width if we're in portrait orientation
            if (appResources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                width = ViewGroup.LayoutParams.MATCH_PARENT;
            }

            // Height always wraps content; only the width depends on orientation, and tablets are
            // left untouched.
            m_activeDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public interface OnErrorDismissListener {
        void onDismiss();
    }
}
