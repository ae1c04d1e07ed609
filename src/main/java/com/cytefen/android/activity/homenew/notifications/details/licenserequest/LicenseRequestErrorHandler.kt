/*
 * Shows an error dialog for license request failures that are CallExceptions. Every other error,
 * and any error while the holder has no activity, goes to DefaultErrorHandler. handleException
 * picks the message and title from the exception's error code and builds an AlertDialog. Only
 * error code 2017 adds a second button, wired to callUsListener, which opens the phone dialer with
 * one of two support numbers chosen from the session's server locale.
 */
package com.cytefen.android.activity.homenew.notifications.details.licenserequest

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.cytefen.android.activity.base.DefaultErrorHandler
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.model.Session
import com.cytefen.android.framework.network.CallException
import com.cytefen.android.util.ErrorUtil
import java.util.Locale

class LicenseRequestErrorHandler(private val holder: CytefenActivity, private val session: Session) : DefaultErrorHandler(holder) {

    companion object {
        private const val CALL_TO_SUPPORT_US_PHONE_NUMBER = "tel:18005550100"
        private const val CALL_TO_SUPPORT_OTHER_PHONE_NUMBER = "tel:12065550100"
    }

    /**
     * The number is chosen when the button is tapped, not when the handler is built, so it follows
     * the session's serverLocale at that moment: Locale.US gives the US constant and any other
     * locale gives the other one. ACTION_DIAL only opens the dialer with the number filled in. If
     * the holder has no activity by then, nothing starts.
     */
    private val callUsListener = DialogInterface.OnClickListener { _, _ ->
        val callSupportLink = if (session.serverLocale == Locale.US) CALL_TO_SUPPORT_US_PHONE_NUMBER else CALL_TO_SUPPORT_OTHER_PHONE_NUMBER
        val callSupportIntent = Intent(Intent.ACTION_DIAL)
        callSupportIntent.data = Uri.parse(callSupportLink)
        holder.activity?.startActivity(callSupportIntent)
    }

    override fun handleException(ex: Throwable?): Boolean {
        // The return in the CallException branch leaves handleException directly with true. Other
        // exceptions reach super inside let, and the elvis calls super only when there is no
        // activity.
        return holder.activity?.let { activity ->
            when (ex) {
                is CallException -> {
                    // These defaults apply to any CallException whose error code is not matched
                    // below.
                    var msg: String = activity.getString(2131821408)
                    var title: String = activity.getString(2131821409)
                    var positiveText: String? = null
                    var negativeText: String = activity.getString(android.R.string.ok)
                    var positiveButtonListener: DialogInterface.OnClickListener? = null

                    when (ex.errorCode) {
                        1004 -> {
                            msg = activity.getString(2131821414)
                        }

                        2015, 2016 -> {
                            msg = ErrorUtil.getErrorMessage(activity, ex)
                        }

                        2017 -> {
                            // Offers to call support from the dialog
                            msg = ErrorUtil.getErrorMessage(activity, ex)
                            title = activity.getString(2131821412)
                            positiveText = activity.getString(2131821406)
                            negativeText = activity.getString(2131821407)
                            positiveButtonListener = callUsListener
                        }

                        2018 -> {
                            msg = ErrorUtil.getErrorMessage(activity, ex)
                            title = activity.getString(2131821413)
                        }
                    }

                    val builder = AlertDialog.Builder(activity)
                    builder.setTitle(title)
                    builder.setMessage(msg)
                    builder.setNegativeButton(negativeText, null)
                    // Both values are set only in the 2017 branch, so every other code gets a
                    // single button that just closes the dialog.
                    if (positiveText != null && positiveButtonListener != null) {
                        builder.setPositiveButton(positiveText, positiveButtonListener)
                    }
                    val dialog = builder.create()
                    // A tap outside the dialog does not dismiss it, so the user has to use its
                    // buttons or go back.
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.show()
                    return@handleException true
                }
            }

            super.handleException(ex)
        } ?: super.handleException(ex)
    }

}
