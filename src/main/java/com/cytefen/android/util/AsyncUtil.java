package com.cytefen.android.util;

import com.cytefen.smsheet.async.Dispatcher;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * A collection of useful asynchronous functions.
 *
 */
public final class AsyncUtil {

    /**
     * Waits, blocking, for a guranteed immediate future to complete, propagating any failure
     * of said future to the caller.
     *
     * @param <T> the return type
     * @param future the future to wait for
     * @return whatever the future returns on completion
     */
    public static <T> T getGuaranteedImmediateSuccess(final Future<T> future) {
        // For futures already complete, where get() does not block. Interruption, failure and
        // cancellation all break that assumption and become IllegalStateException.
        try {
            return future.get();
        } catch (InterruptedException e) {
            throw new IllegalStateException("interrupted immediate call");
        } catch (ExecutionException e) {
            throw new IllegalStateException("failed guaranteed call");
        } catch (CancellationException e) {
            throw new IllegalStateException("cancelled guaranteed call");
        }
    }

    /**
     * Waits, blocking, for a future to complete, propagating any failure
     * of said future to the caller.
     *
     * @param <T> the return type
     * @param future the future to wait for
     * @return whatever the future returns on completion
     * @throws InterruptedException when we're interrupted
     */
    public static <T> T waitFor(final Future<T> future) throws InterruptedException {
        try {
            // InterruptedException goes to the caller and the future is not cancelled, unlike
            // forwardCall.
            return future.get();
        } catch (ExecutionException e) {
            // the underlying execution of the future failed with an uncaught exception
            // if it's a runtime exception, throw it, otherwise put it in a runtime exception and throw that one
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            } else {
                // Errors are wrapped here too.
                throw new RuntimeException(e.getCause()); // NOPMD
            }
        } catch (CancellationException e) {
            // Reported without a cause.
            throw new RuntimeException("execution cancelled");
        }
    }

    /**
     * Waits, blocking, for a future to complete, throwing an exception if it fails.
     *
     * @param <T> the return type
     * @param future the future to wait for
     * @return whatever the future returns on completion
     * @throws Exception any exception type that occurred during the execution of the future
     */
    public static <T> T forwardCall(final Future<T> future) throws Exception {
        // CancellationException is not caught here and reaches the caller unchanged.
        try {
            return future.get();
        } catch (InterruptedException e) {
            // true lets the running task be interrupted as well.
            future.cancel(true); // forward interruption to the inner call
            throw e;
        } catch (ExecutionException e) {
            // rethrow any exceptions that occur during the call
            if (e.getCause() instanceof Exception) {
                throw (Exception) e.getCause();
            } else {
                // Only non-Exception throwables such as Error get wrapped; checked causes are
                // rethrown as they are.
                throw new RuntimeException(e.getCause()); // NOPMD
            }
        }
    }

    /*
     * Implementation of an ExecutorService based on a dispatcher queue.
     * This is used to shim a dispatcher queue with an executor interface.
     */
    public static final class DispatcherQueueExecutor extends AbstractExecutorService {
        /**
         * submit and invokeAll come from AbstractExecutorService, which wraps tasks and passes
         * them to execute, so every task runs on m_queue.
         */
        public final Dispatcher.Queue m_queue;

        /**
         * Constructor.
         *
         * @param queue the queue to use for shimming
         */
        public DispatcherQueueExecutor(final Dispatcher.Queue queue) {
            m_queue = queue;
        }

        @Override
        public void shutdown() {
            m_queue.shutdown();
        }

        @Override
        public List<Runnable> shutdownNow() {
            // Same as shutdown(); queued tasks are not handed back, so the returned list is always
            // empty.
            m_queue.shutdown();
            return Collections.emptyList();
        }

        @Override
        public boolean isShutdown() {
            return m_queue.isShutdown();
        }

        @Override
        public boolean isTerminated() {
            return m_queue.isTerminated();
        }

        @Override
        public boolean awaitTermination(final long timeout, final TimeUnit unit) throws InterruptedException {
            return m_queue.awaitTermination(timeout, unit);
        }

        @Override
        public void execute(final Runnable command) {
            m_queue.execute(command);
        }
    }
}
