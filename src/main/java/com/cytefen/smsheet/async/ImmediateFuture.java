/*
 * Models a future that is complete from construction. It holds a result, which is null for the
 * no-argument form, or a failure. It cannot be cancelled, and get never blocks, wrapping a stored
 * failure in ExecutionException.
 */
package com.cytefen.smsheet.async;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public final class ImmediateFuture<T> implements CallbackFuture<T> {

  public final boolean m_success;
  public final T m_result;
  public final Throwable m_exception;

  public ImmediateFuture() {
    m_success = true;
    m_result = null;
    m_exception = null;
  }

  public ImmediateFuture(final T result) {
    m_success = true;
    m_result = result;
    m_exception = null;
  }

  public ImmediateFuture(final Throwable exception) {
    m_success = false;
    m_result = null;
    m_exception = exception;
  }

  @Override
  public boolean cancel(final boolean mayInterruptIfRunning) {
    return false;
  }

  @Override
  public boolean isCancelled() {
    return false;
  }

  @Override
  public boolean isDone() {
    return true;
  }

  @Override
  public T get() throws ExecutionException {
    if (m_success) {
      return m_result;
    } else {
      throw new ExecutionException(m_exception);
    }
  }

  @Override
  public T get(final long timeout, final TimeUnit unit) throws ExecutionException {
    return this.get();
  }

  /**
   * Runs the invocation at once on the caller's thread; invokeOnCancel is never used, since this
   * future is never cancelled.
   */
  @Override
  public void addCallback(final CallbackInvocation callback) {
    if (m_success) {
      callback.invokeOnDone();
    } else {
      callback.invokeOnException(m_exception);
    }
  }
}
