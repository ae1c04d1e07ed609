/*
 * Unsubscribes from one update request on a sheet by a PUT with nothing written to the body. No
 * processor is supplied and processResult ignores the reply, so the result inherited from
 * SimplePutCall is null and success is known only from the request completing.
 */
package com.cytefen.android.model.remote.requests;

import android.net.Uri;

import com.cytefen.smsheet.JsonGenerator;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.io.OutputStream;

public class UnsubscribeUpdateRequestCall extends SimplePutCall<Void> {
    public final long m_updateId;
    public final long m_sheetId;

    public UnsubscribeUpdateRequestCall(SessionCallContext callContext, long updateId, long sheetId) {
        super(callContext);
        m_updateId = updateId;
        m_sheetId = sheetId;
    }

    @Override
    public Uri getUri(Uri serverUri) {
        // The sheet id comes before the update id: for sheet 12 and update 34 the path is
        // sheets/12/updaterequests/34/unsubscribe.
        return serverUri.buildUpon()
                .appendPath("sheets")
                .appendPath(Long.toString(m_sheetId))
                .appendPath("updaterequests")
                .appendPath(Long.toString(m_updateId))
                .appendPath("unsubscribe")
                .build();
    }

    @Override
    public void fillInput(OutputStream stream) throws IOException {
        // default fill input with empty put body
        JsonGenerator gen = new JsonGenerator(stream);
        gen.close();
    }

    @Override
    public ResponseProcessor<Void> getResponseProcessor() {
        // No processor, so the inherited getResult yields null.
        return null;
    }

    @Override
    public void processResult(StructuredObject object, long rootToken) throws IOException {}
}
