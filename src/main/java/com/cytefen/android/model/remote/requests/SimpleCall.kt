package com.cytefen.android.model.remote.requests

import android.net.Uri
import com.cytefen.android.framework.network.Requester
import java.net.URL

abstract class SimpleCall<T> internal constructor(private val _context: CallContext,
                                                  private val token : String?)
    : AbstractCall<T>() {

    /**
     * The token is read from the session once, here, and reused for every request made by this
     * call.
     */
    internal constructor(context: SessionCallContext) : this(context, context.getToken())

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
     */
    suspend fun request(): T {
        val uri = getUri(_context.serverUri)
            ?: throw NullPointerException("uri cannot be null")

        val requester = makeRequester(URL(uri.toString()), _context, token)
        requester.request()
        return getResult()
    }

    abstract fun makeRequester(url: URL, callContext: CallContext, token: String?): Requester
    abstract fun getUri(baseUri: Uri): Uri?
    abstract fun getResult(): T
    protected open fun getResponseProcessor(): ResponseProcessor? = null
}
