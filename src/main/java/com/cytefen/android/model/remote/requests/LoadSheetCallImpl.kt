/*
 * Loads a whole sheet by id in the same way as the action view loader. The URL comes from getUri,
 * a GET requester wraps the processor in SheetResponseHandler, and the result is read back from
 * that processor once SimpleCall.call has executed the request.
 */
package com.cytefen.android.model.remote.requests

import android.net.Uri
import com.cytefen.android.framework.network.Requester
import com.cytefen.android.logger.Logger
import com.cytefen.android.model.remote.RequesterFactory
import com.cytefen.android.model.util.CommonCallUtil
import java.net.URL

class LoadSheetCallImpl<T>(private val m_gridId: Long,
                           private val responseProcessor: LoadSheetCall.ResponseProcessor<T>,
                           context: SessionCallContext) : SimpleCall<T>(context), LoadSheetCall<T> {
    override fun getResponseProcessor(): LoadSheetCall.ResponseProcessor<T> = responseProcessor

    override fun getUri(baseUri: Uri): Uri {
        val uriBuilder = baseUri.buildUpon()
            .appendPath("sheets")
            .appendPath("$m_gridId")
            .appendQueryParameter("level", "2")
        // ownerInfo is added only when the common map already has an include set. If that key is
        // absent, the map is left as it is and no include parameter is created.
        val queryParams = CommonCallUtil.commonCellReturnParamMapForSheet().apply {
            computeIfPresent("include") { _, paramSet ->
                paramSet.apply { add("ownerInfo") }
            }
        }
        return CommonCallUtil.addQueryParams(uriBuilder, queryParams)
            .build()
    }

    override fun makeRequester(url: URL, callContext: CallContext, token: String?): Requester {
        return RequesterFactory.makeApiGet(
            url,
            callContext, token,
            SheetResponseHandler(responseProcessor)
        )
    }

    /**
     * Logs how long the blocking call took; the suspending request path is not timed in this
     * class.
     */
    override fun call(): T {
        val startTime = System.currentTimeMillis()
        return super.call().also {
            Logger.d("Sheet loading time: ${System.currentTimeMillis() - startTime} ms")
        }
    }

    override fun getResult(): T = responseProcessor.result
}
