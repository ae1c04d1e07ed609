/*
 * Holds one image upload into a cell column: the target column id, the file name, a provider of
 * the upload stream and a flag for overriding validation. All are set once in the constructor and
 * read back through plain getters.
 */
package com.cytefen.android.model;

public final class CellImageUpload {
    public final long m_columnId;
    public final String m_fileName;
    public final UploadStreamProvider m_streamProvider;
    public final boolean m_overrideValidation;

    public CellImageUpload(long columnId, String fileName, UploadStreamProvider streamProvider, boolean overrideValidation) {
        this.m_columnId = columnId;
        this.m_fileName = fileName;
        this.m_streamProvider = streamProvider;
        this.m_overrideValidation = overrideValidation;
    }

    public long getColumnId() {
        return m_columnId;
    }

    public String getFileName() {
        return m_fileName;
    }

    public UploadStreamProvider getStreamProvider() {
        return m_streamProvider;
    }

    public boolean isOverrideValidation() {
        return m_overrideValidation;
    }
}
