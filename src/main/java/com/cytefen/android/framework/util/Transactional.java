package com.cytefen.android.framework.util;

/**
 * Interface that defines the behaviour for performing transactions.
 * <p/>
 * Callers use it like this:
 * <p/>
 * 1. Call init in a try block (the init method will throw if the transaction should be aborted) 2. Write all the code between init and end
 * 3. Call close in the finally block (same block the init is in)
 */
public interface Transactional {

    /**
     * Used for indicating that a transaction needs to be aborted.
     */
    public final class AbortedException extends Exception {

        /**
         * The constructor.
         */
        public AbortedException() {
            // Carries no message or cause. The exception type alone signals that the transaction
            // must be aborted.
            super();
        }
    }

    /**
     * Ends the transaction.
     */
    void end();

    /**
     * Closes the transaction.
     */
    void close();

    /**
     * Initializes the transaction.
     */
    void init() throws AbortedException;
}
