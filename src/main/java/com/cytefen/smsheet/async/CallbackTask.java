package com.cytefen.smsheet.async;

import java.util.LinkedList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * FutureTask that runs registered callbacks once it completes, whether by result, exception or
 * cancellation.
 */
public class CallbackTask<T> extends FutureTask<T> implements CallbackFuture<T> {
  /**
   * Cleared once done() has run, so the callable is no longer held.
   */
  public final AtomicReference<Callable<T>> m_callableReference;
  public final Lock m_callbacksLock;
  public LinkedList<CallbackInvocation> m_callbacks;
  public Throwable m_exception;

  public CallbackTask(Callable<T> callable) {
    super(callable);
    m_callableReference = new AtomicReference<>(callable);
    m_callbacksLock = new ReentrantLock();
  }

  @Override
  public boolean cancel(boolean mayInterruptIfRunning) {
    Callable<T> callable = m_callableReference.get();

    // Interruption is never used for a cancellable callable; mayInterruptIfRunning instead decides
    // whether the callable's own cancel() runs.
    if (callable != null
      && callable instanceof CancellableCallable) {

      // User wants to cancel, but callable is cancellable.

      if (!super.cancel(false)) {

        // User wanted to cancel a task that was already complete, or was already cancelled.
        //  We clearly don't want to call CancellableCallable's own cancellation.
        //  There's also some small window where we can't tell if it was actually completed,
        //   so just report failure.

        return false;
      } else {

        // User wanted to cancel a task and we were able to transform that into a
        //  cancellation of the CancellableCallable.

        if (mayInterruptIfRunning) {
          ((CancellableCallable) callable).cancel();
        }

        return true;
      }

    } else {
      // User wants to cancel, but callable is not cancellable.
      //  We cannot meanigfully interpret the cancel request as anything but a normal FutureTask action.

      return super.cancel(mayInterruptIfRunning);
    }
  }

  @Override
  public void addCallback(final CallbackInvocation callback) {
    m_callbacksLock.lock();
    try {
      // isDone and the list are checked under the same lock that done() drains with, so a callback
      // added concurrently is neither lost nor run twice.
      if (isDone()) {
        invokeCallback(callback);
      } else {
        if (m_callbacks == null) {
          m_callbacks = new LinkedList<>();
        }
        m_callbacks.add(callback);
      }
    } finally {
      m_callbacksLock.unlock();
    }
  }

  @Override
  public void done() {
    super.done();

    m_callbacksLock.lock();
    try {
      // Null means no callback was ever added, or an earlier drain already finished.
      if (m_callbacks == null) {
        // Already cleared.
        m_callableReference.set(null);
        return;
      }

      // Poll one entry at a time rather than iterating, because invokeCallback drops the lock
      // between entries.
      for (; ; ) {
        CallbackInvocation callback = m_callbacks.poll();
        if (callback != null) {
          invokeCallback(callback);
        } else {
          break;
        }
      }

      m_callbacks = null;
    } finally {
      m_callbacksLock.unlock();
    }

    m_callableReference.set(null);
  }

  @Override
  public void setException(Throwable t) {
    // Set before super.setException, which runs done(), so callbacks already see the exception.
    m_exception = t;
    super.setException(t);
  }

  // Called with m_callbacksLock held; releases it while the callback runs.
  public final void invokeCallback(CallbackInvocation callback) {
    // Unlocking keeps a slow callback from blocking other threads in addCallback.
    m_callbacksLock.unlock();
    try {
      if (isCancelled()) {
        callback.invokeOnCancel();
      } else if (m_exception != null) {
        callback.invokeOnException(m_exception);
      } else {
        callback.invokeOnDone();
      }
    } finally {
      m_callbacksLock.lock();
    }
  }

}
