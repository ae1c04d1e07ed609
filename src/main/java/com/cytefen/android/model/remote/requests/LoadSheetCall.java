/*
 * Contract for a synchronous sheet load; call() may fail with an I/O error or an aborted
 * transaction.
 */
package com.cytefen.android.model.remote.requests;

import com.cytefen.android.framework.util.Transactional;

import java.io.IOException;

public interface LoadSheetCall<T>
{
    interface ResponseProcessor<R> extends SheetResponseHandler.ResponseProcessor<R> {}

    T call() throws IOException, Transactional.AbortedException;
}
