/*
 * Represents a cell link given as a URL string, with the scheme lowercased on construction so that
 * links differing only in scheme case are equal.
 */
package com.cytefen.android.model;

import android.net.Uri;

import java.util.Locale;
import java.util.Objects;

public final class StringHyperlink implements CellHyperlink
{
    public final String m_url;

    @Override
    public Uri getUri()
    {
        return Uri.parse(m_url);
    }

    public StringHyperlink(String url)
    {
        // Uri.parse returns null as the scheme when the string has no scheme part, and then the
        // URL is kept unchanged.
        final String scheme = Uri.parse(url).getScheme();

        // lowercase only the scheme, the rest of the url is kept as is
        if (scheme == null)
        {
            m_url = url;
        }
        else
        {
            m_url = scheme.toLowerCase(Locale.ROOT) + url.substring(scheme.length());
        }
    }

    @Override
    public <T extends Visitor> T accept(T v)
    {
        v.visit(this);
        return v;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (obj != null && this.getClass() == obj.getClass())
        {
            final StringHyperlink hh = (StringHyperlink)obj;

            return Objects.equals(m_url, hh.m_url);
        }

        return false;
    }


    @Override
    public int hashCode()
    {
        return Objects.hash(m_url);
    }
}
