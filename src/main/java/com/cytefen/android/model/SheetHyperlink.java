/*
 * Represents a cell link to a sheet, given by the sheet id and an optional URL, with equality and
 * hashing over both fields.
 */
package com.cytefen.android.model;

import android.net.Uri;

import java.util.Objects;

public final class SheetHyperlink implements CellHyperlink
{
    public final long m_id; /* SheetId */
    public final String m_url;

    public Locator<? extends Grid> getTargetLocator()
    {
        return SheetGrid.getLocator(m_id);
    }

    @Override
    public Uri getUri()
    {
        // Returns null when the link has no URL.
        return (m_url != null) ? Uri.parse(m_url) : null;
    }

    public SheetHyperlink(long id, String url)
    {
        m_id = id;
        m_url = url;
    }

    @Override
    public <T extends Visitor> T accept(T visitor)
    {
        // Returns the visitor it was given so the caller can read results from it.
        visitor.visit(this);
        return visitor;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        // Only objects of exactly this class can be equal, so an instance of another CellHyperlink
        // class never matches.
        if (obj != null && this.getClass() == obj.getClass())
        {
            final SheetHyperlink hh = (SheetHyperlink)obj;

            return m_id == hh.m_id && Objects.equals(m_url, hh.m_url);
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(m_id, m_url);
    }
}
