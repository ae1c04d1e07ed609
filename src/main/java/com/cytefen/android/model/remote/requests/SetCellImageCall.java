/*
 * Uploads an image into one cell, named by sheet, row and column ids, as a single-part file POST.
 * The constructor wraps the stream provider in an UploadFileRequestHandler, and makeRequester has
 * that handler obtain the file before it reads the MIME type and size for the request. The call
 * yields no result value.
 */
package com.cytefen.android.model.remote.requests;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.cytefen.android.framework.network.Requester;
import com.cytefen.android.model.UploadStreamProvider;
import com.cytefen.android.model.remote.RequesterFactory;
import com.cytefen.android.util.ApiCallUtilsKt;

import java.io.IOException;
import java.net.URL;

/*
 * Set cell image call.
 */
public final class SetCellImageCall extends SimpleCall<Void> {
    public final long m_sheetId;
    public final long m_rowId;
    public final long m_columnId;

    public final boolean m_overrideValidation;
    public final UploadFileRequestHandler m_requestHandler;
    public final String m_fileName;

    public SetCellImageCall(SessionCallContext context, long sheetId, long rowId, long columnId, boolean overrideValidation, String filename, UploadStreamProvider streamProvider) {
        super(context);

        m_sheetId = sheetId;
        m_rowId = rowId;
        m_columnId = columnId;
        m_fileName = filename;
        m_overrideValidation = overrideValidation;
        m_requestHandler = new UploadFileRequestHandler(streamProvider);
    }

    @Override
    public Uri getUri(@NonNull Uri uri) {
        // Sheet 1, row 2, column 3 without override gives
        // sheets/1/rows/2/columns/3/cellimages?overrideValidation=false.
        return uri.buildUpon()
                .appendPath("sheets").appendPath(Long.toString(m_sheetId))
                .appendPath("rows").appendPath(Long.toString(m_rowId))
                .appendPath("columns").appendPath(Long.toString(m_columnId))
                .appendPath("cellimages")
                .appendQueryParameter("overrideValidation", m_overrideValidation ? "true" : "false")
                .build();
    }

    @Override
    public Requester makeRequester(URL urlBase, CallContext context, String token) throws IOException {
        // obtainFile runs before getMimeType and getSize are read, because the requester is built
        // from those values.
        m_requestHandler.obtainFile();

        // The Content-Disposition header value is derived from the file name alone.
        String utf8Encoded = ApiCallUtilsKt.getSinglePartAttachmentContentDisposition(m_fileName, null);
        return RequesterFactory.makeApiPostFile(urlBase, context, token, m_requestHandler.getMimeType(), utf8Encoded, m_requestHandler.getSize(), m_requestHandler, new AbstractCall.ResponseHandler());
    }

    @Override
    public Void getResult() {
        return null;
    }
}
