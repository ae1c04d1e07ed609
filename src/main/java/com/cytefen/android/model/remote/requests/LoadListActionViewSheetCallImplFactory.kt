/*
 * Keeps an action view id and preview flag so that a LoadListActionViewSheetCallImpl can be made
 * later for any result type, processor and session.
 */
package com.cytefen.android.model.remote.requests

class LoadListActionViewSheetCallImplFactory(private val lavId: String, private val isPreview: Boolean) {
    fun <T> create(processor: LoadSheetCall.ResponseProcessor<T>,
                   context: SessionCallContext): LoadSheetCall<T> {
        return LoadListActionViewSheetCallImpl(lavId, isPreview, processor, context)
    }
}
