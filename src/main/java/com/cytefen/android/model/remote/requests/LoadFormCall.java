package com.cytefen.android.model.remote.requests;

import android.net.Uri;

import com.cytefen.android.model.util.CommonCallUtil;
import com.cytefen.smsheet.Form;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;

/**
 * The API call for loading a form definition.
 */
public class LoadFormCall extends SimpleGetCall<Form> {

    /**
     * The form response processor.
     */
    private final LoadFormCall.ResponseProcessor m_responseProcessor;

    /**
     * The form's publish key.
     */
    private final String m_publishKey;

    /**
     * Optional query string to prepopulate the form.
     */
    private final String m_queryString;

    /**
     * Optional height to request for the form logo.
     */
    private final Integer m_logoHeight;

    /**
     * Optional width to request for the form logo.
     */
    private final Integer m_logoWidth;

    /**
     * The form response processor.
     */
    public interface ResponseProcessor extends SimpleGetCall.ResponseProcessor<Form> {
        /**
         * Give the response processor an opportunity to retrieve the parsed DTO object.
         *
         * @param form the parsed form
         */
        void setResult(Form form);
    }

    /**
     * Ctor initialize this API call with the given context and response processor.
     *
     * @param context context for this API call
     * @param publishKey the publish key of the form to fetch
     * @param queryString an optional query string to prepopulate the form with
     * @param responseProcessor processor for the data returned from this API call
     */
    public LoadFormCall(SessionCallContext context, String publishKey, String queryString, Integer logoHeight, Integer logoWidth, LoadFormCall.ResponseProcessor responseProcessor) {
        super(context);
        m_responseProcessor = responseProcessor;
        m_publishKey = publishKey;
        m_queryString = queryString;
        m_logoHeight = logoHeight;
        m_logoWidth = logoWidth;
    }

    @Override
    protected LoadFormCall.ResponseProcessor getResponseProcessor() {
        return m_responseProcessor;
    }

    /**
     * Return the full URI for this API call.
     *
     * @param baseUri the base URI to modify
     * @return the full URI for this API call
     */
    @Override
    protected Uri getUri(Uri baseUri) {
        // The path is internal/forms/<publishKey>. The date-format parameter is always added, and
        // the optional ones follow in a fixed order.
        Uri.Builder uriBuilder = baseUri.buildUpon()
                .appendPath("internal")
                .appendPath("forms")
                .appendPath(m_publishKey);

        CommonCallUtil.addDateFormatQueryParam(uriBuilder);

        // Only null omits a parameter. An empty queryString is still sent as queryString=.
        if (m_queryString != null) {
            uriBuilder.appendQueryParameter("queryString", m_queryString);
        }

        // The logo dimensions are independent, so either one can be sent alone.
        if (m_logoHeight != null) {
            uriBuilder.appendQueryParameter("logoHeight", m_logoHeight.toString());
        }

        if (m_logoWidth != null) {
            uriBuilder.appendQueryParameter("logoWidth", m_logoWidth.toString());
        }

        return uriBuilder.build();
    }

    @Override
    protected void processResult(StructuredObject structuredObject, long rootStructToken) throws IOException {
        // The form is parsed from the document's root value rather than from the token passed in.
        // The processor is called only if parsing returns without throwing.
        Form form = Form.parse(structuredObject, structuredObject.getRootValueToken());
        m_responseProcessor.setResult(form);
    }
}
