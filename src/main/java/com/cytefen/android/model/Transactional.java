/*
 * Three-step lifecycle of init, end and close, where init may abort by throwing AbortedException.
 */
package com.cytefen.android.model;

public interface Transactional {
    final class AbortedException extends Exception {
    }

    void init() throws AbortedException;
    void end();
    void close();
}
