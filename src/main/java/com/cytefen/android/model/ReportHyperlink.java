/*
 * Cell hyperlink to a report: the id resolves to a regular report locator and the optional URL to
 * a Uri. Equality and hashing use both fields, so links with the same id but different URLs stay
 * distinct.
 */
package com.cytefen.android.model;

import android.net.Uri;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

public final class ReportHyperlink implements CellHyperlink {
    public final long m_id;
    public final String m_url;

    @Override
    public Uri getUri() {
        // Null when no URL was given; otherwise the string goes through Uri.parse.
        return m_url != null
                ? Uri.parse(m_url)
                : null;
    }

    public Locator<? extends Grid> getTargetLocator() {
        // Always the regular report locator, never the work-app one.
        return ReportGrid.getLocator(m_id);
    }

    public ReportHyperlink(long reportId, String hyperlinkUrl) {
        m_id = reportId;
        m_url = hyperlinkUrl;
    }

    @Override
    public <T extends Visitor> @NotNull T accept(@NotNull T visitor) {
        visitor.visit(this);
        return visitor;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ReportHyperlink that = (ReportHyperlink) o;
        return m_id == that.m_id &&
                Objects.equals(m_url, that.m_url);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_id, m_url);
    }
}
