/*
 * A cell hyperlink to a dashboard, given by id and an optional URL. getUri returns null when no
 * URL is set, and the target locator always uses the non-work-app dashboard path.
 */
package com.cytefen.android.model;

import android.net.Uri;

import java.util.Objects;

/**
 * Hyperlinks a sight (dashboard)
 */
public final class DashboardHyperlink implements CellHyperlink {
    public final long m_id;
    public final String m_url;

    @Override
    public Uri getUri() {
        return m_url != null ? Uri.parse(m_url) : null;
    }

    public Locator<? extends Dashboard> getTargetLocator() {
        return Dashboard.getLocator(m_id);
    }

    public DashboardHyperlink(long id, String url) {
        m_id = id;
        m_url = url;
    }

     @Override public <T extends Visitor> T accept(T visitor) {
        visitor.visit(this);
        return visitor;
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (that == null || this.getClass() != that.getClass()) {
            return false;
        }
        DashboardHyperlink thatLink = (DashboardHyperlink) that;
        // Links are equal only when both the id and the URL match, and two null URLs count as
        // equal. hashCode hashes the same two fields, so the two methods agree.
        return this.m_id == thatLink.m_id
                && Objects.equals(this.m_url, thatLink.m_url);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_id, m_url);
    }
}
