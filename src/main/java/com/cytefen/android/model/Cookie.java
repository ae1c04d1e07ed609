/*
 * Holds a session cookie value and its expiry time, both fetched from the server. refresh builds a
 * GetCookieCall whose response processor writes the value and expiry straight into this object's
 * fields, then runs the call through the session. isValid requires a value and an unexpired time,
 * and invalidate clears both so that the cookie reads as expired. build renders the cookie as an
 * "ATA=" string with a GMT expiry.
 */
package com.cytefen.android.model;

import com.cytefen.android.model.remote.requests.GetCookieCall;
import com.cytefen.smsheet.async.CallbackFuture;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

public final class Cookie
{
    public Cookie(Session session)
    {
        m_session = session;
    }

    public synchronized CallbackFuture<String> refresh()
    {
        Callable<String> call = getRemoteCall();
        return m_session.remoteExecute(call);
    }

    public boolean isExpired()
    {
        // Expiry is in milliseconds and is compared with the current time, so the 0 set by
        // invalidate reads as expired.
        return System.currentTimeMillis() >= m_expiryTime;
    }

    public boolean isValid()
    {
        return m_value != null && !isExpired();
    }

    public void invalidate()
    {
        m_expiryTime = 0;
        m_value = null;
    }

    /*
     * Construct a cookie string.
     */
    public String build()
    {
        // The expiry part uses the fixed cookie date format, in GMT.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        // Locale.US and GMT keep the day and month names and the time zone fixed, whatever the
        // device settings.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return "ATA=" + m_value + ";expires=" + format.format(new Date(m_expiryTime)) + ";";
    }

    public final Callable<String> getRemoteCall()
    {
        GetCookieCall call = new GetCookieCall(m_session.getCallContext(), new GetCookieCall.ResponseProcessor()
        {
            @Override
            public void setResult(String value, long expiryTime)
            {
                // The processor stores the result in the fields rather than returning it; its
                // getResult gives null.
                m_value = value;
                m_expiryTime = expiryTime;
            }

            @Override
            public String getResult()
            {
                return null;
            }

        });

        return call;
    }

    public final Session m_session;
    public long m_expiryTime;
    public String m_value;
}
