/*
 * Sends a PUT that updates one column of a sheet at sheets/{sheetId}/columns/{columnId}. The body
 * comes from one of three sources, checked in order: a ColumnDataProvider, when the second
 * constructor supplied one; otherwise a Moshi-serialized map when the KMM engine flag is set;
 * otherwise a JsonGenerator stream. Each constructor sets exactly one of m_columnDef and
 * m_columnData, leaving the other null. The sheet id and the processor are inherited from
 * ColumnEditCall, and getResult reports whether the processor saw the column as modified by
 * others.
 */
package com.cytefen.android.model.remote.requests;

import android.net.Uri;

import com.cytefen.android.framework.network.ApiRequester;
import com.cytefen.android.framework.network.Requester;
import com.cytefen.android.framework.sheetengine.request.ColumnDataProvider;
import com.cytefen.android.model.ColumnDef;
import com.cytefen.android.model.remote.RequesterFactory;
import com.cytefen.smsheet.JsonGenerator;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public final class UpdateColumnCall extends ColumnEditCall {
    public final long m_columnId;
    public final ColumnDef m_columnDef;
    public final ColumnDataProvider m_columnData;
    /**
     * Kept here as well as passed to the base constructor, because MainRequestHandler reads it to
     * choose the body format.
     */
    public final boolean m_isKMMEngineEnabled;

    public UpdateColumnCall(SessionCallContext context, long gridId,
                     long columnId, ColumnDef columnDef,
                     ResponseProcessor responseProcessor,
                     boolean isKMMEngineEnabled) {
        super(context, gridId, responseProcessor, isKMMEngineEnabled);
        m_columnId = columnId;
        m_columnDef = columnDef;
        m_columnData = null;
        m_isKMMEngineEnabled = isKMMEngineEnabled;
    }

    public UpdateColumnCall(SessionCallContext context, long gridId,
                     long columnId, ColumnDataProvider columnData,
                     ResponseProcessor responseProcessor,
                     boolean isKMMEngineEnabled) {
        super(context, gridId, responseProcessor, isKMMEngineEnabled);
        m_columnId = columnId;
        m_columnDef = null;
        m_columnData = columnData;
        m_isKMMEngineEnabled = isKMMEngineEnabled;
    }

    @Override
    public void cleanup() {
        // Only the provider constructor leaves something to close; it is closed before the base
        // cleanup runs.
        if (m_columnData != null) {
            m_columnData.close();
        }
        super.cleanup();
    }

    @Override
    public Uri getUri(Uri serverUri) {
        return serverUri.buildUpon()
                .appendPath("sheets")
                .appendPath(Long.toString(m_sheetId))
                .appendPath("columns")
                .appendPath(Long.toString(m_columnId))
                .build();
    }

    @Override
    public Requester makeRequester(URL url, CallContext context, String mimeType) {
        return RequesterFactory.makeApiPutJson(url, context, mimeType,
                new MainRequestHandler(), new ResponseHandler());
    }

    @Override
    public Boolean getResult() {
        // A null processor gives null rather than false, so callers can tell "unknown" from "not
        // modified".
        return m_responseProcessor != null ? m_responseProcessor.isModifiedByOthers() : null;
    }

    public final class MainRequestHandler implements ApiRequester.JsonRequestHandler {
        @Override
        public void fillInput(OutputStream stream) throws IOException {
            // The provider writes the whole body itself from the sheet id; the Moshi and generator
            // paths are skipped.
            if (m_columnData != null) {
                m_columnData.fillInput(stream, m_sheetId);
            } else {
                if (m_isKMMEngineEnabled) {
                    fillInputKotlin(stream);
                } else {
                    JsonGenerator gen = new JsonGenerator(stream);
                    gen.writeStartObject();
                    // sheetId goes first, then whatever fields the column definition writes into
                    // the same object; a null definition leaves a body with only sheetId.
                    gen.writeNumberField("sheetId", m_sheetId);
                    if (m_columnDef != null) {
                        m_columnDef.fill(gen);
                    }
                    gen.writeEnd();
                    gen.close();
                }
            }
        }

        private void fillInputKotlin(OutputStream stream) throws IOException {
            // serializeNulls keeps null values that fill(Map) puts into the map as JSON null
            // instead of dropping them. A new Moshi instance is built for each body.
            JsonAdapter<Object> jsonAdapter = new Moshi.Builder().build().adapter(Object.class).serializeNulls();
            Map<String, Object> jsonMap = new HashMap<>();
            // HashMap gives no fixed key order, so the JSON field order is not stable; only the
            // keys and values carry meaning.
            jsonMap.put("sheetId", m_sheetId);
            if (m_columnDef != null) {
                m_columnDef.fill(jsonMap);
            }
            // getBytes() uses the platform default charset, and the stream is closed here rather
            // than by the caller.
            stream.write(jsonAdapter.toJson(jsonMap).getBytes());
            stream.close();
        }
    }
}
