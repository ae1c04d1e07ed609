package com.cytefen.android

import android.content.Context
import android.os.Handler
import android.widget.Toast
import com.cytefen.android.service.BackgroundTaskService
import kotlinx.coroutines.runBlocking
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException

/**
 * Keeps operations that a screen left running (saves, uploads, deletions) under a key, so that a
 * new screen for the same object can take them back, and lets BackgroundTaskService finish the
 * ones nobody takes back: it waits for them and shows their success or failure message.
 */
class BackgroundProcessor(private val handler: Handler) {
    private val operations = HashMap<String, BackgroundOperation>()

    /**
     * Replaces any operation already kept under key, and schedules the job that completes it.
     */
    fun keepInBackground(context: Context, key: String, operation: BackgroundOperation) {
        synchronized(operations) {
            operations[key] = operation
        }
        BackgroundTaskService.handleTask(context.applicationContext, key)
    }

    /**
     * Null when nothing is kept under key, or when it has already completed in the background.
     */
    fun removeFromBackground(key: String): BackgroundOperation? {
        synchronized(operations) {
            return operations.remove(key)
        }
    }

    /**
     * Runs on the background job's thread: waits for the operation kept under key, then, unless a
     * screen took it back meanwhile, drops it and shows the message its info gives for the outcome.
     */
    @Throws(InterruptedException::class)
    fun complete(context: Context, key: String) {
        val operation = synchronized(operations) { operations[key] } ?: return
        val succeeded = when (operation) {
            is BackgroundOperation.Future -> try {
                operation.future?.get()
                true
            } catch (e: ExecutionException) {
                false
            } catch (e: CancellationException) {
                false
            }
            is BackgroundOperation.CoroutineJob -> {
                runBlocking { operation.job.join() }
                !operation.job.isCancelled
            }
            else -> true
        }
        val stillKept = synchronized(operations) {
            if (operations[key] === operation) {
                operations.remove(key)
                true
            } else {
                false
            }
        }
        if (!stillKept) {
            return
        }
        val messageKey = if (succeeded) BackgroundOperation.SUCCESS_MESSAGE_KEY else BackgroundOperation.FAILURE_MESSAGE_KEY
        val message = operation.info?.get(messageKey) as? String ?: return
        val appContext = context.applicationContext
        handler.post { Toast.makeText(appContext, message, Toast.LENGTH_LONG).show() }
    }
}
