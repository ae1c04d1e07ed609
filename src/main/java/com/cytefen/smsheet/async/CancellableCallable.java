/*
 * A Callable whose own cancel hook CallbackTask calls instead of interrupting its thread.
 */
package com.cytefen.smsheet.async;

import java.util.concurrent.Callable;

public interface CancellableCallable<T> extends Callable<T> {
  void cancel();
}
