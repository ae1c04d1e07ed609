package com.cytefen.android.model;

import java.io.IOException;
import java.io.InputStream;

/**
 * Supplies the content and metadata of a file to be uploaded.
 */
public interface UploadStreamProvider
{
    void obtainFile(LocalCopyPolicy copyPolicy) throws IOException;

    /**
     * Passes a null policy; the implementation decides what null means.
     */
    default void obtainFile() throws IOException
    {
        obtainFile(null);
    }

    InputStream createStream() throws IOException;
    String getFileName();
    String getMimeType();
    long getSize();
}
