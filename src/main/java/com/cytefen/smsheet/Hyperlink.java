package com.cytefen.smsheet;

import java.io.IOException;

/**
 * A cell hyperlink: a URL, or a sheet, report or dashboard with the URL that opens it.
 */
public final class Hyperlink extends MustClose {
    public enum Type {
        None,
        Url,
        Sheet,
        Report,
        Dashboard,
        PendingDelete
    }

    private Type m_type = Type.None;
    private String m_url;
    private long m_cytefenObjectId;

    public Type getType() {
        return m_type;
    }

    public String getUrl() {
        return m_url;
    }

    public long getCytefenObjectId() {
        return m_cytefenObjectId;
    }

    public void setToNone() {
        set(Type.None, 0, null);
    }

    public void setToPendingDelete() {
        set(Type.PendingDelete, 0, null);
    }

    public void setToUrl(final String url) {
        set(Type.Url, 0, url);
    }

    public void setToSheet(final long sheetId, final String url) {
        set(Type.Sheet, sheetId, url);
    }

    public void setToReport(final long reportId, final String url) {
        set(Type.Report, reportId, url);
    }

    public void setToDashboard(final long dashboardId, final String url) {
        set(Type.Dashboard, dashboardId, url);
    }

    /**
     * Reads the hyperlink object at [token]: "sheetId", "reportId" or "sightId" (in that order)
     * make an object link, else "url" a URL link; with neither the link is none.
     */
    public void setFromJson(final StructuredObject json, final long token) throws IOException {
        final long urlToken = json.getMapFieldValueToken(token, "url");
        final String url = urlToken != 0 ? json.getString(urlToken) : null;
        final String[] keys = {"sheetId", "reportId", "sightId"};
        final Type[] types = {Type.Sheet, Type.Report, Type.Dashboard};
        for (int i = 0; i < keys.length; i++) {
            final long idToken = json.getMapFieldValueToken(token, keys[i]);
            if (idToken != 0) {
                set(types[i], (long) json.getDouble(idToken), url);
                return;
            }
        }
        if (url != null) {
            setToUrl(url);
        } else {
            setToNone();
        }
    }

    /** Copies the engine's hyperlink at [nativeHyperlink] into this one (native). */
    public native void setHyperlink(long nativeHyperlink);

    private void set(final Type type, final long cytefenObjectId, final String url) {
        m_type = type;
        m_cytefenObjectId = cytefenObjectId;
        m_url = url;
    }
}
