/*
 * A Future that also accepts invocations to run when it finishes.
 */
package com.cytefen.smsheet.async;

import java.util.concurrent.Future;

public interface CallbackFuture<T> extends Future<T> {

  void addCallback(CallbackInvocation callback);
}
