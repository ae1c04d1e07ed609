/*
 * Registers a device for push notifications with a POST to internal/devices carrying the shared
 * date-format parameter. The JSON body is one flat object built from the device map plus the push
 * token, and the call reads nothing back from the response.
 */
package com.cytefen.android.model.remote.requests;

import android.net.Uri;

import com.cytefen.android.model.util.CommonCallUtil;
import com.cytefen.smsheet.JsonGenerator;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public final class NotificationSubscriptionCall<T>
    extends SimplePostCall<T>
{
    public final Map<String, Object> m_subscriptionData;
    public final String m_pushToken;

    public NotificationSubscriptionCall(SessionCallContext sessionCallContext, Map<String, Object> device,
        String pushToken)
    {
        super(sessionCallContext);
        m_subscriptionData = device;
        m_pushToken = pushToken;
    }

    @Override
    public Uri getUri(Uri serverUri)
    {
        Uri.Builder builder = serverUri.buildUpon();
        builder.appendPath("internal");
        builder.appendPath("devices");

        builder = CommonCallUtil.addDateFormatQueryParam(builder);

        return builder.build();
    }

    @Override
    public void fillInput(OutputStream outputStream)
        throws IOException
    {
        JsonGenerator jg = new JsonGenerator(outputStream);
        jg.writeStartObject();
        // Every value is written as a string through toString, so a number 3 becomes "3" in the
        // body; entries follow the map's own iteration order.
        for (Map.Entry<String, Object> prop : m_subscriptionData.entrySet())
        {
            jg.writeStringField(prop.getKey(), prop.getValue().toString());
        }
        // The token is written after all device entries.
        jg.writeStringField("token", m_pushToken);
        jg.writeEnd();
        jg.close();
    }

    @Override
    public ResponseProcessor<T> getResponseProcessor()
    {
        return null;
    }

    @Override
    public void processResult(StructuredObject result, long tok)
        throws IOException
    {

    }
}
