package com.cytefen.smsheet;

import java.io.Closeable;

/**
 * A Java object backed by an object of the native sheet engine, addressed by its handle. Closing
 * it destroys the native object once; a zero handle owns nothing.
 */
public abstract class NativeObject implements Closeable {
    private long m_nativeHandle;
    private boolean m_unableToManuallyClose;

    protected NativeObject(final long nativeHandle) {
        m_nativeHandle = nativeHandle;
    }

    public long nativeHandle() {
        return m_nativeHandle;
    }

    /** Frees the native object; called by close. */
    abstract void destroy();

    /**
     * From now on close() leaves the native object alone: its owner releases it.
     */
    public void markUnableToManuallyClose() {
        m_unableToManuallyClose = true;
    }

    @Override
    public void close() {
        if (m_nativeHandle != 0 && !m_unableToManuallyClose) {
            destroy();
            m_nativeHandle = 0;
        }
    }
}
