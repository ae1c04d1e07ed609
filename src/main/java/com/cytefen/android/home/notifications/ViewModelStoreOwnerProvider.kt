/*
 * Invokes the producer and casts its result, throwing ClassCastException if it is not a
 * ViewModelStoreOwner.
 */
package com.cytefen.android.home.notifications

import androidx.lifecycle.ViewModelStoreOwner

@Suppress("UNCHECKED_CAST")
private class ViewModelStoreOwnerProvider(private val ownerProducer: Function0<*>) :
    Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner = ownerProducer() as ViewModelStoreOwner
}
