package com.cytefen.android.activity.sheet.view.mobile

import com.cytefen.android.R
import com.cytefen.android.activity.base.DefaultCallback
import com.cytefen.android.framework.activity.CytefenActivityBase
import com.cytefen.android.util.LocalBitmap
import com.cytefen.smsheet.async.CallbackFuture

/**
 * Receives the image picked or taken for a field, copied locally: the state machine goes on with
 * it, or stops adding an image when it could not be read.
 */
class NewImageCallback(
    future: CallbackFuture<LocalBitmap>,
    private val controller: BaseMobileViewController,
    private val owner: CytefenActivityBase
) : DefaultCallback<LocalBitmap>(owner, future) {

    override fun clearProgress() {
    }

    override fun onSuccess(value: LocalBitmap) {
        controller.mobileViewStateMachine.handleImageResult(value)
    }

    override fun onFailure(ex: Throwable?) {
        controller.mobileViewStateMachine.cancelAddingImage()
    }

    override fun getErrorMessage(ex: Throwable?): String = owner.getString(R.string.cannot_read_image)
}
