/*
 * Installed as a coroutine context element, it catches uncaught coroutine exceptions, logs them as
 * errors and forwards them to the provider's error reporter as non-fatal.
 */
package com.cytefen.mobileshared.sheetengine.events

import co.touchlab.kermit.Logger

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class DefaultGridEventsProviderExceptionHandler(private val provider: DefaultGridEventsProvider) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        val message = "Unexpected coroutine error: ${exception.message ?: ""}"
        Logger.e(exception) { message }
        // The trace goes into the message text; the original exception is not the cause.
        provider.errorReporter.reportNonFatalError(Exception("$message Trace:${exception.stackTraceToString()}"))
    }
}
