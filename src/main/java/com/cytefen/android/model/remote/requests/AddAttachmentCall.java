/*
 * Uploads an attachment, either a file or a link, to a parent object inside a sheet. The
 * constructor chosen picks the strategy: a FileRequestMaker for a stream, or a LinkRequestMaker
 * for a URL. makeRequester hands the work to whichever was chosen. Both strategies attach the
 * inner ResponseHandler, which finds the "result" field and passes its token to the caller's
 * processor. getResult reads the outcome from that same processor, so it reflects only what the
 * handler has fed it.
 */
package com.cytefen.android.model.remote.requests;

import android.net.Uri;

import com.cytefen.android.framework.network.ApiRequester;
import com.cytefen.android.framework.network.Requester;
import com.cytefen.android.model.UploadStreamProvider;
import com.cytefen.android.model.remote.RequesterFactory;
import com.cytefen.android.model.util.CommonCallUtil;
import com.cytefen.android.util.ApiCallUtilsKt;
import com.cytefen.smsheet.JsonGenerator;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

public class AddAttachmentCall<T> extends SimpleCall<T> {
    public final long m_sheetId;
    public final long m_parentId;
    public final String m_parentType;
    public final String m_fileName;
    public final RequestMaker m_requestMaker;
    public final ResponseProcessor<T> m_responseProcessor;

    public AddAttachmentCall(SessionCallContext context, long sheetId, long parentId, String parentType,
                      String fileName, UploadStreamProvider fileStreamProvider,
                      ResponseProcessor<T> responseProcessor) {
        super(context);
        m_sheetId = sheetId;
        m_parentId = parentId;
        // The caller's parent type is translated into the path segment the server expects, and the
        // later sheet/report check compares against this translated value.
        String pluralParentType = RemotePathLookup.getRemotePath(parentType);
        m_parentType = pluralParentType;
        m_fileName = fileName;
        // The file constructor wraps the stream provider in an upload handler that is reused each
        // time a requester is built.
        m_requestMaker = new FileRequestMaker(fileStreamProvider);
        m_responseProcessor = responseProcessor;
    }

    public AddAttachmentCall(SessionCallContext context, long sheetId, long parentId, String parentType,
                      String fileName, String link, String linkType, String linkSubType,
                      ResponseProcessor<T> responseProcessor) {
        super(context);
        m_sheetId = sheetId;
        m_parentId = parentId;
        String pluralParentType = RemotePathLookup.getRemotePath(parentType);
        m_parentType = pluralParentType;
        m_fileName = fileName;
        // The link constructor sends a JSON description instead of file bytes.
        m_requestMaker = new LinkRequestMaker(link, linkType, linkSubType);
        m_responseProcessor = responseProcessor;
    }

    @Override
    public Uri getUri(Uri serverUri) {
        Uri.Builder uri = serverUri.buildUpon();
        // When the parent is itself a sheet or report, the path starts at that parent and the
        // sheet id is not used. For example, the segment "sheets" with parent 9 gives
        // sheets/9/attachments, while another segment X gives sheets/{sheetId}/X/9/attachments.
        if(!isSheetOrReport()) uri.appendPath("sheets").appendPath(Long.toString(m_sheetId));
        uri.appendPath(m_parentType)
            .appendPath(Long.toString(m_parentId))
            .appendPath("attachments");
        // Adds the shared date-format query parameter, so dates in the response come back in the
        // format the rest of the client expects.
        uri = CommonCallUtil.addDateFormatQueryParam(uri);
        return uri.build();
    }

    @Override
    public Requester makeRequester(URL geturl, CallContext context, String token) throws IOException {
        return m_requestMaker.makeRequester(geturl, context, token);
    }

    @Override
    public T getResult() {
        return m_responseProcessor.getResult();
    }

    /**
     * Case-insensitive, so "Sheets" or "REPORTS" returned by the lookup also count.
     */
    public final boolean isSheetOrReport() {
        return "sheets".equalsIgnoreCase(m_parentType) ||
                "reports".equalsIgnoreCase(m_parentType);
    }

    public interface ResponseProcessor<T> extends AbstractCall.ResponseProcessor {
        /**
         * Receives the token of the response's "result" field; the handler has already checked
         * that the token is non-zero.
         */
        void addAttachment(StructuredObject jso, long attachmentToken) throws IOException;

        T getResult();
    }

    public interface RequestMaker {
        Requester makeRequester(URL geturl, CallContext context, String token) throws IOException;
    }

    /**
     * Declared as an inner (non-static) class because it reads the enclosing call's file name and
     * builds the enclosing ResponseHandler.
     */
    public final class FileRequestMaker implements RequestMaker {
        public final UploadFileRequestHandler m_requestHandler;

        public FileRequestMaker(UploadStreamProvider fileStreamProvider) {
            m_requestHandler = new UploadFileRequestHandler(fileStreamProvider);
        }

        @Override
        public Requester makeRequester(URL url, CallContext context, String token) throws IOException {
            // The file is obtained each time a requester is built, before its MIME type and size
            // are read for the headers.
            m_requestHandler.obtainFile();

            final String mimeType = m_requestHandler.getMimeType();
            return RequesterFactory.makeApiPostFile(
                    url,
                    context,
                    token,
                    mimeType,
                    ApiCallUtilsKt.getSinglePartAttachmentContentDisposition(m_fileName, mimeType),
                    m_requestHandler.getSize(),
                    m_requestHandler,
                    new ResponseHandler());
        }
    }

    /**
     * Serves as both the requester builder and the JSON body writer, so it passes itself as the
     * request handler.
     */
    public final class LinkRequestMaker implements RequestMaker, ApiRequester.JsonRequestHandler {

        public final String m_link;
        public final String m_linkType;
        public final String m_linkSubType;

        public LinkRequestMaker(String link, String linkType, String m_linkSubType) {
            m_link = link;
            m_linkType = linkType;
            this.m_linkSubType = m_linkSubType;
        }

        @Override
        public Requester makeRequester(URL url, CallContext context, String token) {
            return RequesterFactory.makeApiPostJson(
                    url,
                    context,
                    token,
                    this,
                    new ResponseHandler());
        }

        @Override
        public void fillInput(OutputStream stream) throws IOException {
            JsonGenerator jso = new JsonGenerator(stream);
            jso.writeStartObject();
            jso.writeStringField("attachmentType", m_linkType);
            jso.writeStringField("name", m_fileName);
            jso.writeStringField("url", m_link);
            // The subtype field is left out entirely when it is null. For example, a link with no
            // subtype produces a body holding only "attachmentType", "name" and "url".
            if (m_linkSubType != null) {
                jso.writeStringField("attachmentSubType", m_linkSubType);
            }
            jso.writeEnd();
            jso.close();
        }
    }

    /**
     * Binding the enclosing call's processor means a processor that implements Transactional gets
     * its processing wrapped in init, end and close.
     */
    public final class ResponseHandler extends AbstractCall.ResponseHandler {
        public ResponseHandler() {
            super(m_responseProcessor);
        }
        @Override
        public void processResult(StructuredObject jso, long documentToken) throws IOException {
            long arrayToken = jso.getMapFieldValueToken(documentToken, "result");
            // A zero token means the response has no "result" field, and this is reported as an
            // IOException.
            if (arrayToken == 0) {
                throw new IOException("missing result");
            }

            m_responseProcessor.addAttachment(jso, arrayToken);
        }
    }
}
