/*
 * Adapts an UploadStreamProvider to the requester's file upload interface: file acquisition, size
 * and MIME type are passed straight through to the provider, and fillInput copies a freshly
 * created stream into the request body.
 */
package com.cytefen.android.model.remote.requests;

import com.cytefen.android.framework.network.ApiRequester;
import com.cytefen.android.model.UploadStreamProvider;
import com.cytefen.android.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Class that is used to handle file requests.
 */
public final class UploadFileRequestHandler implements ApiRequester.FileRequestHandler {
    public final UploadStreamProvider m_streamProvider;

    /**
     * Create a new instance.
     *
     * @param streamProvider the stream provider object to use for the upload
     */
    public UploadFileRequestHandler(UploadStreamProvider streamProvider) {
        m_streamProvider = streamProvider;
    }

    public void obtainFile() throws IOException {
        m_streamProvider.obtainFile();
    }

    public long getSize() {
        return m_streamProvider.getSize();
    }

    public String getMimeType() {
        return m_streamProvider.getMimeType();
    }

    @Override
    public void fillInput(OutputStream stream) throws IOException {
        // A new stream is opened on each fillInput call and closed in finally, whether or not the
        // copy succeeds.
        InputStream input = m_streamProvider.createStream();
        try {
            StreamUtil.copyStreams(input, stream);
        } finally {
            StreamUtil.closeStreamIgnoreIOException(input);
        }
    }
}
