/*
 * Adds a column to a sheet by POSTing to sheets/{sheetId}/columns with a JSON body built from a
 * ColumnDef. The isKMMEngineEnabled flag picks how the body is serialised: a Moshi-encoded map, or
 * the streaming JsonGenerator. The flag is also passed up to ColumnEditCall. The result is the
 * processor's modified-by-others flag, or null when there is no processor.
 */
package com.cytefen.android.model.remote.requests;

import android.net.Uri;

import com.cytefen.android.framework.network.ApiRequester;
import com.cytefen.android.framework.network.Requester;
import com.cytefen.android.model.ColumnDef;
import com.cytefen.android.model.remote.RequesterFactory;
import com.cytefen.smsheet.JsonGenerator;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;

public final class AddColumnCall extends ColumnEditCall {

    public final ColumnDef m_columnDef;
    /**
     * Kept here as well because MainRequestHandler reads it to choose the serialisation path.
     */
    public final boolean m_isKMMEngineEnabled;

    public AddColumnCall(SessionCallContext context, long sheetId, ColumnDef columnDef, ResponseProcessor responseProcessor, boolean isKMMEngineEnabled) {
        super(context, sheetId, responseProcessor, isKMMEngineEnabled);
        m_columnDef = columnDef;
        m_isKMMEngineEnabled = isKMMEngineEnabled;
    }

    @Override
    public Uri getUri(Uri serverUri) {
        return serverUri.buildUpon()
                .appendPath("sheets")
                .appendPath(Long.toString(m_sheetId))
                .appendPath("columns")
                .build();
    }

    @Override
    public Requester makeRequester(URL url, CallContext context, String token) {
        return RequesterFactory.makeApiPostJson(
                url,
                context,
                token,
                new MainRequestHandler(),
                new ResponseHandler()
        );
    }

    @Override
    public Boolean getResult() {
        // Yields null rather than false when no processor was supplied, so callers must handle a
        // null Boolean.
        return (m_responseProcessor != null) ? m_responseProcessor.isModifiedByOthers() : null;
    }

    public final class MainRequestHandler implements ApiRequester.JsonRequestHandler {
        @Override
        public void fillInput(OutputStream stream) throws IOException {
            if (m_isKMMEngineEnabled) {
                // serializeNulls makes map entries with null values appear as JSON null instead of
                // being dropped from the body.
                JsonAdapter<Object> adapter = new Moshi.Builder()
                        .build()
                        .adapter(Object.class)
                        .serializeNulls();
                HashMap<String, Object> columnDef = new HashMap<>();
                // The ColumnDef writes its fields into a plain map, which Moshi then encodes as
                // one JSON object.
                m_columnDef.fill(columnDef);
                stream.write(adapter.toJson(columnDef).getBytes());
                // The stream is closed explicitly on this path, matching the generator path, which
                // closes through jso.close.
                stream.close();
            } else {
                // On the non-KMM path the ColumnDef writes its fields straight into an object the
                // generator has already opened.
                JsonGenerator jso = new JsonGenerator(stream);
                jso.writeStartObject();
                m_columnDef.fill(jso);
                jso.writeEnd();
                jso.close();
            }
        }
    }
}
