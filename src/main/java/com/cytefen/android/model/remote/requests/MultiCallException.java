package com.cytefen.android.model.remote.requests;

import java.io.IOException;
import java.util.LinkedList;

/** This exception can be thrown when a call might result in multiple, separate exceptions. */
public final class MultiCallException extends IOException {
    /**
     * The list always holds at least one failure, so getFirstFailure never meets an empty list.
     */
    MultiCallException(IOException e) {
        m_failures.add(e);
    }

    void add(IOException e) {
        m_failures.add(e);
    }

    /** Returns the first failure. */
    public IOException getFirstFailure() {
        return m_failures.getFirst();
    }

    private final LinkedList<IOException> m_failures = new LinkedList<IOException>();
}
