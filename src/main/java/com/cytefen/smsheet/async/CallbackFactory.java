/*
 * Wraps a Callback in a CallbackInvocation that delivers the task's outcome on a chosen thread,
 * either by posting to an Android Handler or by running it on a dispatcher queue.
 */
package com.cytefen.smsheet.async;

import android.os.Handler;

public interface CallbackFactory {
  CallbackInvocation createCallback(Callback callback);

  final class FromHandler implements CallbackFactory {
    public final Handler m_handler;

    public FromHandler(Handler handler) {
      m_handler = handler;
    }

    @Override
    public CallbackInvocation createCallback(Callback callback) {
      return new HandlerCallbackInvocation(m_handler, callback);
    }
  }

  /**
   * Each call builds a fresh invocation; the factory itself holds only the target queue.
   */
  final class FromDispatcherQueue implements CallbackFactory {
    public final Dispatcher.Queue m_queue;

    public FromDispatcherQueue(Dispatcher.Queue queue) {
      m_queue = queue;
    }

    @Override
    public CallbackInvocation createCallback(Callback callback) {
      return new DispatcherQueueCallbackInvocation(m_queue, callback);
    }
  }
}
