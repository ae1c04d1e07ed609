package com.cytefen.smsheet;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects closeable values so that one close() closes them all, last added first. A null value
 * is accepted and skipped.
 */
public final class MultiClose implements AutoCloseable {
    private final List<AutoCloseable> m_items = new ArrayList<>();

    /** Adds [item] and returns it, so a value can be created and registered in one expression. */
    public <T extends AutoCloseable> T add(final T item) {
        if (item != null) {
            m_items.add(item);
        }
        return item;
    }

    /** Takes [item] back out, so that close() leaves it open for the caller, and returns it. */
    public <T extends AutoCloseable> T drain(final T item) {
        m_items.remove(item);
        return item;
    }

    @Override
    public void close() {
        RuntimeException failure = null;
        for (int i = m_items.size() - 1; i >= 0; --i) {
            try {
                m_items.get(i).close();
            } catch (Exception e) {
                if (failure == null) {
                    failure = e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
                }
            }
        }
        m_items.clear();
        if (failure != null) {
            throw failure;
        }
    }
}
