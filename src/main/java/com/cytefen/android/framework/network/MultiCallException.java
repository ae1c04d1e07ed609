package com.cytefen.android.framework.network;

import java.io.IOException;
import java.util.LinkedList;

/**
 * Represents an exception in receiving multiple requests, for example in a bulk create.
 *
 * This exception contains a list of individual component failures.
 */
public final class MultiCallException extends IOException {
    /**
     * Never empty, because the constructor adds the first failure. getFirstFailure therefore does
     * not throw NoSuchElementException.
     */
    public final LinkedList<IOException> m_failures = new LinkedList<IOException>();

    /**
     * @return the first failure
     */
    public IOException getFirstFailure() {
        // Failures are kept in insertion order, so this is the one passed to the constructor.
        return m_failures.getFirst();
    }

    /**
     * Constructs a new {@link MultiCallException} with an initial failure added to the {@code failures} list to
     * track all exceptions.
     *
     * @param failure the initial failure
     */
    public MultiCallException(final IOException failure) {
        m_failures.add(failure);
    }

    /**
     * Adds an exception failure to a list of multi call failures.
     *
     * @param failure the most recently added failure type to the list of failures we are tracking
     */
    public void add(final IOException failure) {
        m_failures.add(failure);
    }
}
