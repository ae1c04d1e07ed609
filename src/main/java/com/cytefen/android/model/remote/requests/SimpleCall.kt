package com.cytefen.android.model.remote.requests

import android.net.Uri
import com.cytefen.android.framework.network.CallException
import com.cytefen.android.framework.network.Requester
import com.cytefen.android.framework.util.Transactional
import java.io.IOException
import java.net.URL

abstract class SimpleCall<T> internal constructor(private val _context: CallContext,
                                                  private val token : String?)
    : AbstractCall<T>(), SuspendingCallable<T> {

    /**
     * The token is read from the session once, here, and reused for every request made by this
     * call.
     */
    internal constructor(context: SessionCallContext) : this(context, context.getToken())

    @Throws(IOException::class, Transactional.AbortedException::class)
    override fun call(): T {
        // A null URI becomes an exception before any requester is built.
        val uri = getUri(_context.serverUri)
            ?: throw NullPointerException("uri cannot be null")

        val requester = makeRequester(URL(uri.toString()), _context, token)
        requester.execute()
        return getResult()
    }

    /**
     * Suspending counterpart of call: same URL and requester, but uses request instead of execute.
     * A failure goes through onRequestFailed, where a subclass that takes an error as a result
     * gives it the same meaning as in its call.
     */
    override suspend fun request(): T {
        val uri = getUri(_context.serverUri)
            ?: throw NullPointerException("uri cannot be null")

        val requester = makeRequester(URL(uri.toString()), _context, token)
        try {
            requester.request()
        } catch (e: CallException) {
            return onRequestFailed(e)
        }
        return getResult()
    }

    @Throws(CallException::class)
    protected open fun onRequestFailed(e: CallException): T = throw e

    @Throws(IOException::class)
    protected abstract fun makeRequester(url: URL, callContext: CallContext, token: String?): Requester
    @Throws(IOException::class)
    protected abstract fun getUri(baseUri: Uri): Uri?
    protected abstract fun getResult(): T
    protected open fun getResponseProcessor(): ResponseProcessor? = null
}
