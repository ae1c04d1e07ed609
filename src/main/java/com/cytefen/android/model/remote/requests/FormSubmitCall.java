package com.cytefen.android.model.remote.requests;

import android.net.Uri;

import com.cytefen.android.model.UploadStreamProvider;
import com.cytefen.android.framework.network.ApiRequester;
import com.cytefen.android.model.remote.MultipartPostJsonRequester;
import com.cytefen.android.util.StreamUtil;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * API call to submit a form back to Cytefen.
 */
public final class FormSubmitCall<T> extends MultipartPostCall<T> {

    /**
     * The JSON representation of the form data.
     */
    private final StructuredObject m_json;

    /**
     * The publish key of the form.
     */
    private final String m_publishKey;

    /**
     * The list of attachments to submit with the form.
     */
    private final List<UploadStreamProvider> m_attachments;

    /**
     * List of attachment part names. This needs to be parallel with m_attachments.
     */
    private final List<String> m_partNames;

    /**
     * The processor for the response data.
     */
    private final ResponseProcessor<T> m_responseProcessor;

    /**
     * The response processor for the form API call.
     */
    public interface ResponseProcessor<T> extends MultipartPostCall.ResponseProcessor<T> {
        /**
         * Ask the response processor to store the indicated token as the API call result.
         *
         * @param structuredObject the object containing the token
         * @param result the parsed result token
         */
        public void setResult(StructuredObject structuredObject, long result) throws IOException;
    }

    /**
     * Ctor initialize this call from a structured data representation of the form.
     *
     * @param context context for this API call
     * @param publishKey the publish key of the form
     * @param json the JSON data set for the form
     * @param attachments the collection of attachments to the submission
     * @param partNames list of part names for each attachment
     * @param responseProcessor processor to handle the result of the call
     */
    public FormSubmitCall(SessionCallContext context, String publishKey, StructuredObject json, List<UploadStreamProvider> attachments, List<String> partNames, ResponseProcessor<T> responseProcessor) {
        super(context);
        m_json = json;
        m_publishKey = publishKey;
        m_attachments = attachments;
        m_partNames = partNames;
        m_responseProcessor = responseProcessor;
    }

    /**
     * Appends form URL path information to the provided base URI and returns the full URI.
     *
     * @param baseUri base URI to extend
     * @return the URI specifying this API call
     */
    @Override
    protected Uri getUri(Uri baseUri) {
        // The publish key becomes one path segment, so Uri.Builder encodes any reserved characters
        // in it.
        return baseUri.buildUpon().appendPath("internal").appendPath("forms").appendPath(m_publishKey).appendPath("submit").build();
    }

    /**
     * Prepare a part info instance for the JSON parts of this multipart request.
     *
     * @return the part info object
     */
    private MultipartPostJsonRequester.PartInfo getJsonPartInfo() {
        MultipartPostJsonRequester.PartInfo partInfo = new MultipartPostJsonRequester.PartInfo();
        partInfo.isFile = false;
        partInfo.name = "data";
        // Writes the whole form structure, starting from its root value.
        partInfo.requestHandler = g -> g.writeStructuredObject(m_json, m_json.getRootValueToken());
        return partInfo;
    }

    /**
     * Prepare a part info instance for the indicated attachment.
     *
     * @param i the index of the attachment
     * @return the part info object
     */
    private MultipartPostJsonRequester.PartInfo getAttachmentPartInfo(int i) throws IOException {
        // m_partNames must have at least as many entries as m_attachments, or get(i) throws
        // IndexOutOfBoundsException.
        final UploadStreamProvider attachment = m_attachments.get(i);
        MultipartPostJsonRequester.PartInfo partInfo = new MultipartPostJsonRequester.PartInfo();
        partInfo.isFile = true;
        partInfo.name = m_partNames.get(i);
        // The size is read when the parts are built, not when the body is written. It becomes the
        // part's declared content length, so the stream must yield exactly this many bytes.
        partInfo.fileContentLength = attachment.getSize();
        try {
            // The filename is form-URL-encoded. For example, "my file.png" becomes "my+file.png".
            // UTF-8 is a charset every Java platform must support, so the catch only adapts the
            // checked exception.
            partInfo.filename = URLEncoder.encode(attachment.getFileName(), "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new IOException(ex);
        }
        partInfo.mimeType = attachment.getMimeType();
        partInfo.fileRequestHandler = new FileRequestHandler(attachment);
        return partInfo;
    }

    /**
     * The request handler for file attachment parts.
     */
    static final class FileRequestHandler implements ApiRequester.FileRequestHandler {
        /**
         * The handler managing the input data.
         */
        private final UploadStreamProvider m_streamProvider;

        /**
         * Ctor initialize this instance.
         *
         * @param streamProvider manager of the input data
         */
        FileRequestHandler(UploadStreamProvider streamProvider) {
            m_streamProvider = streamProvider;
        }

        @Override
        public void fillInput(OutputStream outputStream) throws IOException {
            // A new stream is opened on every call, so a body written more than once starts from
            // the beginning each time. The stream is closed even if copying fails.
            InputStream inputStream = m_streamProvider.createStream();
            try {
                StreamUtil.copyStreams(inputStream, outputStream);
            } finally {
                StreamUtil.closeStreamIgnoreIOException(inputStream);
            }
        }
    }

    @Override
    protected ResponseProcessor<T> getResponseProcessor() {
        return m_responseProcessor;
    }

    @Override
    protected List<MultipartPostJsonRequester.PartInfo> getParts() throws IOException {
        // The "data" JSON part always comes first, followed by one part per attachment in list
        // order. With no attachments, only the JSON part is sent.
        List<MultipartPostJsonRequester.PartInfo> requestParts = new ArrayList<>();
        requestParts.add(getJsonPartInfo());
        for (int i = 0; i < m_attachments.size(); i++) {
            requestParts.add(getAttachmentPartInfo(i));
        }
        return requestParts;
    }

    @Override
    protected void processResult(StructuredObject structuredObject, long result) throws IOException {
        // When no processor is given, the response body is ignored. Otherwise a missing "result"
        // field (token 0) fails the call.
        if (m_responseProcessor != null) {
            final long resultStructToken = structuredObject.getMapFieldValueToken(result, "result");
            if (resultStructToken == 0) {
                throw new IOException("result object not found");
            }
            m_responseProcessor.setResult(structuredObject, resultStructToken);
        }
    }
}
