/*
 * Runs the two ways of creating a sheet: duplicating an existing sheet, or creating one from a
 * user template. Each entry point shows a dialog, and that dialog's confirm callback starts an
 * asynchronous call whose future is passed to one shared completion routine. The routine launches
 * a coroutine on the supplied scope. It shows a delayed progress message, suspends until the
 * future completes, then dismisses the dialog and hands the new sheet's locator to the listener.
 * Failures dismiss the active dialog and go through a default error handler, with not-found and
 * license errors sent to listener callbacks first.
 */
package com.cytefen.android.activity.homenew.home

import android.content.Context
import com.cytefen.android.R
import com.cytefen.android.activity.base.DefaultErrorHandler
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.model.HomeItem
import com.cytefen.android.model.Locator
import com.cytefen.android.model.Sheet
import com.cytefen.android.model.UserTemplate
import com.cytefen.android.framework.network.CallException
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.util.await
import com.cytefen.smsheet.async.CallbackFuture
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SheetCreationFlow(
    val _activity: CytefenActivity,
    val _actionController: ViewControllerHost,
    private val _coroutineScope: CoroutineScope,
    val _listener: Listener
) {
    interface Listener {
        fun onSheetCreated(newSheet: Locator<Sheet>)
        fun onObjectNotFound()
        /**
         * Returning true marks a license error as handled so default error handling is skipped;
         * returning false lets it fall through to the default handler.
         */
        fun onLicenseRequired(): Boolean
    }

    /**
     * Read through the activity on every access rather than stored.
     */
    val context: Context
        get() = _activity.activity

    fun startDuplicateSheetFlow(sheet: Sheet) {
        val dialog = ItemDuplicateDialog(context, sheet, object : ItemDuplicateDialog.Listener {
            override fun onInputConfirmed(item: HomeItem, title: String) {
                // The trim removes leading and trailing characters up to and including space, so "
                // Budget\n" becomes "Budget".
                val future: CallbackFuture<Sheet?> = sheet.duplicate(title.trim { it <= ' ' })
                // The source sheet's name, not the new title, is what the progress and not-found
                // messages show.
                doCreateSheet(future, sheet.name)
            }
        })
        dialog.show(_actionController)
    }

    fun startCreateSheetFromTemplateFlow(template: UserTemplate) {
        val dialog = UserTemplateDialog(context, template, object : UserTemplateDialog.Listener {
            override fun onCreateSheet(userTemplate: UserTemplate, name: String, incClientdata: Boolean) {
                // Uses the template handed back by the dialog callback rather than the captured
                // one.
                val future = userTemplate.createSheet(name, incClientdata)
                doCreateSheet(future, userTemplate.name)
            }
        })
        dialog.show(_actionController)
    }

    private fun doCreateSheet(futureDuplicate: CallbackFuture<Sheet?>,
                              originalName: String) {
        // Failures thrown inside the coroutine below are reported through this handler.
        val exceptionHandler = object : CoroutineExceptionHandler,
            AbstractCoroutineContextElement(CoroutineExceptionHandler.Key) {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                // Closes whichever dialog is open, such as the progress one from the coroutine,
                // before any error alert is shown.
                _actionController.dismissActiveDialog()
                object : DefaultErrorHandler(_activity) {
                    override fun onObjectNotFound(): Boolean {
                        // The message format is filled with the name of the sheet or template
                        // being copied.
                        val error = String.format(this@SheetCreationFlow.context.getString(2131821122), originalName)
                        // Listener notification is passed to the alert as its callback, and
                        // returning true tells the default handler the case is dealt with.
                        _actionController.errorAlert(error) { _listener.onObjectNotFound() }
                        return true
                    }

                    override fun onError(
                        exception: Throwable?,
                        afterErrorHandled: ((Throwable?) -> Unit)?
                    ) {
                        // License related error codes
                        if (exception is CallException &&
                            (exception.errorCode == 5182 || exception.errorCode == 1004)
                        ) {
                            // When the listener returns false, the license error falls through to
                            // the default handling below.
                            if (_listener.onLicenseRequired()) {
                                return
                            }
                        }

                        super.onError(exception, afterErrorHandled)
                    }
                }.onError(exception, null)
            }
        }

        // Do everything in a coroutine launched from within the scope so that this works like a
        // blocking function with potential to throw exceptions, except that we'll do it in a non-blocking
        // way so we can still interact with the UI while it happens.
        _coroutineScope.launch(exceptionHandler) {

            val format = _activity.activity.getString(R.string.duplicating_home_object)
            _actionController.showDelayedProgress(String.format(format, originalName), null)

            // Suspends without blocking the UI; if the call fails, the exception skips the
            // remaining lines and reaches the handler above.
            val newSheet = futureDuplicate.await()

            _actionController.dismissActiveDialog()
            // Only reached after a successful await, so the progress dialog is closed before the
            // listener reacts.
            _listener.onSheetCreated(newSheet!!.locator)
        }
    }
}
