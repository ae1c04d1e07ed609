/*
 * Handles the result of loading a Shareable. A non-null result launches DisplaySharesActivity for
 * a result, using the stored filter id and grid mode. A null result shows a formatted not-found
 * alert, and dismissing it opens HomeActivity.
 */
package com.cytefen.android.activity.sharing

import android.content.Intent
import com.cytefen.android.R
import com.cytefen.android.activity.base.DefaultCallback
import com.cytefen.android.framework.util.DialogTracker
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.activity.CytefenActivityBase
import com.cytefen.android.home.HomeActivity
import com.cytefen.android.framework.model.GridViewMode
import com.cytefen.android.model.Shareable
import com.cytefen.smsheet.async.CallbackFuture

/** Opens the shares screen for the loaded shareable, or reports that it could not be found. */
internal class StartForRequestCallback(
    private val ctxt: CytefenActivityBase,
    private val shareableName: String,
    private val filterId: Long?,
    private val mode: GridViewMode,
    private val requestCode: Int,
    future: CallbackFuture<*>,
    activity: CytefenActivity,
    future1: CallbackFuture<out Shareable?>
) : DefaultCallback<Shareable?>(activity, future1) {

    /**
     * Closes whichever dialog ctxt tracks as active, which is the progress shown while loading.
     */
    override fun clearProgress() {
        ctxt.dismissActiveDialog()
    }

    override fun onSuccess(result: Shareable?) {
        if (result == null) {
            // Object not found: show the error, then go back to home once it is dismissed
            val errMsg = java.lang.String.format(ctxt.getString(R.string.error_home_object_not_found), shareableName)
            ctxt.errorAlert(errMsg, object : DialogTracker.OnErrorDismissListener {
                override fun onDismiss() {
                    ctxt.startActivity(HomeActivity.getStartIntent(ctxt))
                }
            })
            // Returning here means no shares screen starts for a missing object.
            return
        }

        val intent: Intent = DisplaySharesActivity.getStartIntent(ctxt, result, filterId, mode)
        // requestCode lets the calling activity recognise the answer in onActivityResult.
        ctxt.startActivityForResult(intent, requestCode)
    }
}
