/*
 * After telling the activity about a completed upload, this closes the upload view, either by
 * finishing the activity or by popping the top view controller. If the view model holds an
 * unhandled upload exception, the screen is left as it is.
 */
package com.cytefen.android.activity.attachment

class AttachmentUploadHostCallback(val activity: AttachmentListActivity) : AttachmentUploadController.HostCallback {

    override fun dismiss(uploadComplete: Boolean) {
        if (uploadComplete) {
            activity.onCompletedUpload()
        }
        if (activity.attachmentViewModel?.uploadCallUnhandledException()?.value == null) {
            if (activity.finishAfterCapture) {
                activity.finish()
            } else {
                activity.viewControllerSwitcher.removeTop()
            }
        }
    }
}
