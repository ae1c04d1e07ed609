/*
 * Asks the server which sign-in types apply to an email address and reports each one to the
 * processor. The call is built from a plain CallContext rather than a session context. getUri adds
 * the email, fixed level and client parameters, the device model, the default locale and any
 * pending launch data; processResult turns each element of the "authInfos" array into an
 * AuthenticationInfo.
 */
package com.cytefen.android.model.remote.requests;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.cytefen.android.model.AuthenticationInfo;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.util.Locale;

public final class LoginTypeCall<T>
    extends SimpleGetCall<T>
{
    public interface ResponseProcessor<T> extends SimpleGetCall.ResponseProcessor<T>
    {
        void addInfo(AuthenticationInfo info);
    }

    public final String m_email;
    public final ResponseProcessor<T> m_responseProcessor;
    public final Bundle m_pendingLaunchData;

    public LoginTypeCall(CallContext cc, String email, Bundle pendingLaunchData, ResponseProcessor<T> responseProcessor)
    {
        super(cc, null);
        m_email = email;
        m_pendingLaunchData = pendingLaunchData;
        m_responseProcessor = responseProcessor;
    }

    @Override
    public ResponseProcessor<T> getResponseProcessor()
    {
        return m_responseProcessor;
    }

    @Override
    public Uri getUri(Uri serverUri)
    {
        Uri.Builder builder = serverUri.buildUpon();
        builder.appendPath("internal")
               .appendPath("auth")
               .appendPath("type");
        builder.appendQueryParameter("emailAddress", m_email);
        builder.appendQueryParameter("level", "5");
        builder.appendQueryParameter("c", "2");
        builder.appendQueryParameter("d", Build.MODEL);
        builder.appendQueryParameter("loc", Locale.getDefault().toString());

        //  Append the optional pending launch data.
        if (m_pendingLaunchData != null)
        {
            // Every key in the bundle becomes its own query parameter under that key's name;
            // Bundle.getString returns null for a key whose value is not a String.
            for (String key : m_pendingLaunchData.keySet())
            {
                String value = m_pendingLaunchData.getString(key);
                builder.appendQueryParameter(key, value);
            }
        }

        return builder.build();
    }

    @Override
    public void processResult(StructuredObject so, long root)
        throws IOException
    {
        {
            long infoArrayTok = so.getMapFieldValueToken(root, "authInfos");

            int n = so.getArraySize(infoArrayTok);
            for (int i = 0; i < n; ++i)
            {
                long infoTok = so.getArrayElementValueToken(infoArrayTok, i);
                AuthenticationInfo info = AuthenticationInfo.newAuthenticationInfo(so, infoTok);
                // Elements that newAuthenticationInfo cannot turn into an object come back null
                // and are skipped, so the processor may receive fewer entries than the array
                // holds.
                if (info != null)
                {
                    m_responseProcessor.addInfo(info);
                }
            }
        }
    }
}
