package com.cytefen.android.activity.sheet.view.mobile

import android.net.Uri
import com.cytefen.android.activity.base.DefaultCallback
import com.cytefen.android.framework.activity.CytefenActivityBase
import com.cytefen.android.util.LocalBitmap
import com.cytefen.smsheet.async.CallbackFuture
import java.io.File

/**
 * Receives the local copy of a field's image that is about to be edited: the state machine opens
 * the editor on the copy's file, or leaves image editing when it could not be made.
 */
class ImageEditLoadCallback(
    future: CallbackFuture<LocalBitmap>,
    private val controller: BaseMobileViewController,
    private val owner: CytefenActivityBase
) : DefaultCallback<LocalBitmap>(owner, future) {

    override fun clearProgress() {
        owner.dismissActiveDialog()
    }

    override fun onSuccess(value: LocalBitmap) {
        controller.mobileViewStateMachine.imageLoaded(value, Uri.fromFile(File(value.filePath)))
    }

    override fun onFailure(ex: Throwable?) {
        controller.mobileViewStateMachine.imageLoadFailure()
    }
}
