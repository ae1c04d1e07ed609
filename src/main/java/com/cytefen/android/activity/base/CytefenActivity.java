package com.cytefen.android.activity.base;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import com.cytefen.android.framework.network.CallException;

/**
 * Contract the shared activity base fulfils, so helpers can show dialogs and alerts without
 * depending on the concrete activity type.
 */
public interface CytefenActivity
{
    /**
     * Dismisses whatever dialog is currently active
     */
    void dismissActiveDialog();

    /**
     * Show a special error alert.
     */
    void errorAlert(CharSequence message,
            DialogTracker.OnErrorDismissListener onErrorDismissListener);

    AppCompatActivity getActivity();

    /**
     * Called when a request fails because the account is locked; ex supplies the message shown to
     * the user.
     */
    void onAccountLocked(CallException ex);

    /**
     * Generates a metrics screen event to be reported to the Cytefen Metrics system
     */
    void reportMetricsScreen();

    /**
     * Shows a progress dialog with the given attributes
     */
    Dialog showProgress(CharSequence message,
            DialogInterface.OnCancelListener onCancelListener);
}
