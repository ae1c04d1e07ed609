/*
 * Describes a background task with an optional info map, in two forms: a coroutine Job or a
 * CallbackFuture. The companion defines keys, prefixed with the class name, for success and
 * failure messages.
 */
package com.cytefen.android

import com.cytefen.smsheet.async.CallbackFuture

import kotlinx.coroutines.Job

abstract class BackgroundOperation(@JvmField val info: Map<String, Any?>?) {
    class CoroutineJob(info: Map<String, Any?>? = null, val job: Job) : BackgroundOperation(info)

    class Future(info: Map<String, Any?>?, @JvmField val future: CallbackFuture<*>?) : BackgroundOperation(info)

    companion object {
        val SUCCESS_MESSAGE_KEY = BackgroundOperation::class.java.name + ":success_message"
        val FAILURE_MESSAGE_KEY = BackgroundOperation::class.java.name + ":failure_message"
    }
}
