/*
 * Resolves an external file to a local file, then reads only the bitmap's pixel dimensions from
 * it, so one object can supply width, height, byte size, path and an upload stream.
 */
package com.cytefen.android.util;

import android.content.ContentResolver;
import android.graphics.Point;

import com.cytefen.android.model.ExternalFile;
import com.cytefen.android.model.LocalCopyPolicy;
import com.cytefen.android.model.UploadStreamProvider;

import java.io.FileInputStream;
import java.io.IOException;

public final class LocalBitmap
{
    public final ExternalFile m_externalFile;
    public final Point m_size;

    public LocalBitmap(ExternalFile externalFile, ContentResolver contentResolver) throws IOException
    {
        // Delegates with no copy policy; the next constructor in turn passes forceLocalCopy as
        // false.
        this(externalFile, contentResolver, null);
    }

    public LocalBitmap(ExternalFile externalFile, ContentResolver contentResolver,
                       LocalCopyPolicy localCopyPolicy) throws IOException
    {
        this(externalFile, contentResolver, false, localCopyPolicy);
    }

    public LocalBitmap(ExternalFile externalFile, ContentResolver contentResolver, boolean forceLocalCopy,
                       LocalCopyPolicy localCopyPolicy) throws IOException
    {
        // The order matters: the resolver is set before resolve, and the file is obtained before
        // its path is opened. Any IOException from these steps or from the read aborts
        // construction.
        m_externalFile = externalFile;
        externalFile.setContentResolver(contentResolver);
        externalFile.resolve(forceLocalCopy);
        externalFile.obtainFile(localCopyPolicy);

        try (FileInputStream fis = new FileInputStream(externalFile.getFilePath()))
        {
            m_size = BitmapLoader.getBitmapSize(fis);
        }
    }

    public UploadStreamProvider getStreamProvider()
    {
        // The ExternalFile itself is returned as the UploadStreamProvider, so uploads stream the
        // resolved file.
        return m_externalFile;
    }

    public String getFilePath()
    {
        return m_externalFile.getFilePath();
    }

    public int getWidth()
    {
        return m_size.x;
    }

    public int getHeight()
    {
        return m_size.y;
    }

    public long getSize()
    {
        // Byte size of the file, unlike getWidth and getHeight, which are pixels.
        return m_externalFile.getSize();
    }
}
