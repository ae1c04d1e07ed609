/*
 * Loads an action view's data through SimpleCall: getUri builds the address, makeRequester wraps
 * the processor in SheetResponseHandler for a GET, and getResult reads the processor's result
 * after SimpleCall.call runs the requester. The same processor object feeds both the handler and
 * getResult, so it holds the state between request and answer.
 */
package com.cytefen.android.model.remote.requests

import android.net.Uri
import com.cytefen.android.framework.network.Requester
import com.cytefen.android.logger.Logger
import com.cytefen.android.model.remote.RequesterFactory
import com.cytefen.android.model.util.CommonCallUtil
import java.net.URL

class LoadListActionViewSheetCallImpl<T>(private val m_lavId: String,
                                         private val m_isPreview: Boolean,
                                         private val responseProcessor: LoadSheetCall.ResponseProcessor<T>,
                                         context: SessionCallContext) : SimpleCall<T>(context), LoadSheetCall<T> {

    override fun getResponseProcessor(): LoadSheetCall.ResponseProcessor<T> = responseProcessor

    override fun getUri(baseUri: Uri): Uri {
        // The common sheet parameters from CommonCallUtil are added first, then preview is
        // appended as "true" or "false", as in .../actionviews/abc/data?...&preview=false.
        return CommonCallUtil.addQueryParams(
            baseUri.buildUpon()
                .appendPath("actionviews")
                .appendPath(m_lavId)
                .appendPath("data"),
            CommonCallUtil.commonCellReturnParamMapForSheet()
        ).appendQueryParameter("preview", m_isPreview.toString())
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
     * Times only the blocking path. The elapsed milliseconds are logged, and also passes the
     * result through unchanged.
     */
    override fun call(): T {
        val startTime = System.currentTimeMillis()
        return super.call().also {
            Logger.d("ListActionView loading time: ${System.currentTimeMillis() - startTime} ms")
        }
    }

    override fun getResult(): T = responseProcessor.result
}
