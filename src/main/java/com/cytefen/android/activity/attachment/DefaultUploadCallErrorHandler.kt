/*
 * Adds handling for a missing object during upload calls. It shows a fixed error alert whose
 * callback marks the object as needing a refresh and finishes the activity. Returning true reports
 * the error as handled.
 */
package com.cytefen.android.activity.attachment

import com.cytefen.android.R
import com.cytefen.android.activity.base.ObjectInfoActivity
import com.cytefen.android.framework.util.DefaultErrorHandler

class DefaultUploadCallErrorHandler(private val activity: AttachmentListActivity) : DefaultErrorHandler(activity) {
    override fun onObjectNotFound(): Boolean {
        val defaultMessage = activity.getString(R.string.error_1006)
        activity.errorAlert(defaultMessage) {
            activity.setObjectStatus(ObjectInfoActivity.ObjectStatus.RefreshNeeded)
            activity.finish()
        }
        return true
    }
}
