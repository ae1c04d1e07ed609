/*
 * Holds a sheet id, and each create call returns a new LoadSheetCallImpl for that sheet.
 */
package com.cytefen.android.model.remote.requests

class LoadSheetCallImplFactory(private val gridId: Long) {
    fun <T> create(processor: LoadSheetCall.ResponseProcessor<T>,
                   context: SessionCallContext): LoadSheetCall<T> {
        return LoadSheetCallImpl(gridId, processor, context)
    }
}
