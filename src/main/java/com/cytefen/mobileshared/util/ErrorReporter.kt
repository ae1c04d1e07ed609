package com.cytefen.mobileshared.util

/**
 * Common error handler, intended to be used in any existing or future code wrapped
 * up in the Process Automation shared module.
 */
interface ErrorReporter {

    /**
     * Sends a non-fatal error to the platform appropriate crash reporting solution.
     *
     * @param exception Exception to report
     */
    fun reportNonFatalError(exception: Exception)
}
