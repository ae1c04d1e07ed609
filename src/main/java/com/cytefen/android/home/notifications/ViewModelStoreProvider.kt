/*
 * Resolves the Lazy owner only when invoked and returns that owner's ViewModelStore, so creating
 * the provider does not touch the owner.
 */
package com.cytefen.android.home.notifications

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

private class ViewModelStoreProvider(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        val owner = ownerDelegate.value

        return owner.viewModelStore
    }
}
