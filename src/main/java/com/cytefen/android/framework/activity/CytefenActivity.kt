/*
 * Declares what the framework's shared code can ask of a hosting screen: the underlying
 * AppCompatActivity, error and progress dialogs, dismissal of the active dialog, metrics
 * reporting, account-lock handling and logout.
 */
package com.cytefen.android.framework.activity

import android.app.Dialog
import android.content.DialogInterface

import androidx.appcompat.app.AppCompatActivity

import com.cytefen.android.framework.network.CallException
import com.cytefen.android.framework.util.DialogTracker

interface CytefenActivity {

    /**
     * Gives callers the concrete activity, for APIs that need an AppCompatActivity rather than
     * this interface.
     */
    val activity: AppCompatActivity

    fun errorAlert(text: CharSequence, listener: DialogTracker.OnErrorDismissListener?)

    fun reportMetricsScreen()

    fun onAccountLocked(ex: CallException)

    fun initiateLogout(eraseAccount: Boolean, tokenInvalid: Boolean)

    /**
     * Nullable here. CytefenActivityBase narrows it to a non-null Dialog.
     */
    fun showProgress(text: CharSequence, onCancel: DialogInterface.OnCancelListener?): Dialog?

    fun showDelayedProgress(text: CharSequence, onCancel: DialogInterface.OnCancelListener?)

    fun dismissActiveDialog()
}
