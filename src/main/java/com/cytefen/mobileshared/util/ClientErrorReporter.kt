package com.cytefen.mobileshared.util

/**
 * Common error handler, intended to be used in any existing or future code wrapped
 * up in the Process Automation shared module.
 */
class ClientErrorReporter() : ErrorReporter {

    companion object {

        /**
         * A shared instance of an ErrorReporter.
         *
         * TODO: Consider making this the default interface implementation.
         */
        val shared = ClientErrorReporter()
    }

    /**
     * Null until a callback is set. Errors reported before then are silently dropped.
     */
    private var onNonFatalErrorCallback: ((Exception) -> Unit)? = null

    fun setNonFatalErrorCallback(callback: (Exception) -> Unit) {
        // Replaces any earlier callback, since only one is kept, including on Shared.
        onNonFatalErrorCallback = callback
    }

    override fun reportNonFatalError(exception: Exception) {
        onNonFatalErrorCallback?.invoke(exception)
    }
}
