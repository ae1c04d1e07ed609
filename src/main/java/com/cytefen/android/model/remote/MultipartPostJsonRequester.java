package com.cytefen.android.model.remote;

import com.cytefen.android.model.Model;
import com.cytefen.android.util.Assume;
import com.cytefen.smsheet.JsonGenerator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import com.cytefen.android.framework.network.ApiRequester;
import com.cytefen.android.framework.network.Requester;

import java.net.URL;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.BufferedSink;

/**
 * Special-purpose requester for making multipart post requests which submit as part data the serialization of
 * a Cytefen data structure.
 */
public final class MultipartPostJsonRequester extends ApiRequester {

    /**
     * This is the list of request parts.
     */
    private final List<PartInfo> m_requestParts;

    /**
     * The parts are sent in list order. The list is read each time buildRequest runs, so it is not
     * copied here.
     */
    MultipartPostJsonRequester(URL url, OkHttpClient client, String token, String userAgent, List<PartInfo> requestParts, ResponseHandler responseHandler) {
        super(url, client, token, userAgent, responseHandler);
        m_requestParts = requestParts;
    }

    /**
     * Helper structure for conveying information about one part of a multipart request.
     */
    public static final class PartInfo {
        public boolean isFile;
        public String mimeType;
        public String name;
        public String filename;
        public long fileContentLength;
        public JsonRequestHandler requestHandler;
        public FileRequestHandler fileRequestHandler;
    }

    /**
     * Add POST method specification and part data to the provided request build object.
     *
     * @param requestBuilder the OkHttp Request builder to initialize with the proper method type and data
     */
    @Override
    protected void buildRequest(Request.Builder requestBuilder) {
        // The base headers go on first, then this adds the POST body.
        super.buildRequest(requestBuilder);

        final MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        // A file part carries its filename in the part header. A JSON part passes null, so it is
        // sent as a plain form field with no filename.
        for (PartInfo part : m_requestParts) {
            RequestBody partRequestBody;
            boolean isFile = part.isFile;
            if (isFile) {
                partRequestBody = getFileRequestBody(part);
                multipartBuilder.addFormDataPart(part.name, part.filename, partRequestBody);
            } else {
                partRequestBody = getJsonRequestBody(part);
                multipartBuilder.addFormDataPart(part.name, null, partRequestBody);
            }
        }

        requestBuilder.post(multipartBuilder.build());
    }

    /**
     * The body sets no content length, so OkHttp treats its size as unknown.
     */
    private RequestBody getJsonRequestBody(PartInfo part) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return Requester.getMEDIA_JSON();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // The JSON is buffered in memory first. Closing the generator in the inner try
                // flushes everything into outBuffer before the bytes are copied to the sink.
                try (ByteArrayOutputStream outBuffer = new ByteArrayOutputStream()) {
                    try (JsonGenerator g = new JsonGenerator(outBuffer)) {
                        JsonRequestHandler handler = part.requestHandler;
                        // A non-file part must have a requestHandler set.
                        Assume.notNull(handler);
                        handler.fillInput(g);
                    }
                    sink.write(outBuffer.toByteArray());
                }
            }
        };
    }

    private RequestBody getFileRequestBody(PartInfo part) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse(part.mimeType != null ? part.mimeType : "");
            }

            // This must equal the number of bytes fillInput writes, because the declared length is
            // sent as-is.
            @Override
            public long contentLength() {
                return part.fileContentLength;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // An optional delay before streaming starts. An interrupt during the sleep is
                // rethrown as an IOException subtype, so OkHttp fails the call.
                if (Model.uploadDelay > 0) {
                    try {
                        Thread.sleep(Model.uploadDelay);
                    } catch (InterruptedException ex) {
                        throw new InterruptedIOException();
                    }
                }

                FileRequestHandler requestHandler = part.fileRequestHandler;
                // A file part must have a fileRequestHandler set.
                Assume.notNull(requestHandler);
                requestHandler.fillInput(sink.outputStream());
            }
        };
    }
}
