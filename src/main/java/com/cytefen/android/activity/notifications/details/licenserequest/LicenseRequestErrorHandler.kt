/*
 * Shows a dialog for failed license request calls. Any exception that is not a CallException goes
 * to DefaultErrorHandler. Every CallException is shown as an AlertDialog and reported as handled.
 * The dialog starts with a general title, a general message and a single OK button, and the error
 * code can change these. Only code 2017 adds a second button; callUsListener opens the phone
 * dialer with a number chosen from the session's server locale.
 */
package com.cytefen.android.activity.notifications.details.licenserequest

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.cytefen.android.R
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.network.CallException
import com.cytefen.android.framework.util.DefaultErrorHandler
import com.cytefen.android.framework.util.ErrorUtil
import com.cytefen.android.model.Session
import java.util.Locale

class LicenseRequestErrorHandler(private val holder: CytefenActivity, session: Session) :
    DefaultErrorHandler(holder) {
    override fun handleException(ex: Throwable?): Boolean {
        val context = holder.activity
        if (ex !is CallException) {
            return super.handleException(ex)
        }

        // These defaults stay for any unmatched code, and partly for matched ones: code 1004 keeps
        // the general title and replaces only the message.
        var message: String? = context.getString(R.string.license_request_general_error)
        var title: String? = context.getString(R.string.license_request_general_error_title)
        var positiveButtonText: String? = null
        var negativeButtonText: String? = context.getString(android.R.string.ok)
        var listener: DialogInterface.OnClickListener? = null

        when (ex.errorCode) {
            2018 -> {
                title =
                    context.getString(R.string.license_request_insufficient_licenses_non_enterprise_error_title)
                // For this code the message comes from the exception through ErrorUtil, not from a
                // fixed string.
                message = ErrorUtil.getErrorMessage(context, ex)
            }

            2017 -> {
                title =
                    context.getString(R.string.license_request_insufficient_licenses_enterprise_error_title)
                message = ErrorUtil.getErrorMessage(context, ex)
                // Dismiss replaces OK as the negative label here, because a positive button is
                // also added.
                negativeButtonText = context.getString(R.string.license_request_dismiss)
                positiveButtonText = context.getString(R.string.license_request_call_us)
                listener = callUsListener
            }

            1004 -> message =
                context.getString(R.string.license_request_insufficient_permissions_to_grant_license_error)

            2015, 2016 -> message =
                ErrorUtil.getErrorMessage(context, ex)
        }

        val alertDialogBuilder = AlertDialog.Builder(context)
        alertDialogBuilder.setTitle(title)
        alertDialogBuilder.setMessage(message)
        // A null listener means the negative button only closes the dialog.
        alertDialogBuilder.setNegativeButton(negativeButtonText, null)
        // Both values are set only in the 2017 case, so every other code shows a single button.
        if (listener != null && positiveButtonText != null) {
            alertDialogBuilder.setPositiveButton(positiveButtonText, listener)
        }
        val alertDialog = alertDialogBuilder.create()
        // Tapping outside does not close the dialog; the user has to press a button.
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
        // The result is true for every CallException, whatever its code.
        return true
    }

    /**
     * This is initialized during construction, so it is ready before handleException can run. It
     * captures session from the constructor parameter.
     */
    private val callUsListener =
        DialogInterface.OnClickListener { _, _ ->
            val context = holder.activity
            // Only a server locale exactly equal to Locale.US gets the first number; every other
            // value gets the second.
            val callUsLink = if (session.serverLocale == Locale.US)
                "tel:18005550100"
            else
                "tel:12065550100"

            // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
            val intent = Intent(Intent.ACTION_DIAL).apply {
                data = Uri.parse(callUsLink)
            }
            context.startActivity(intent)
        }
}
