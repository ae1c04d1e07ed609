/*
 * Declares the injection entry point for CancelAccountFragment and a factory that creates it.
 */
package com.cytefen.android.cancelaccount.di

import com.cytefen.android.cancelaccount.CancelAccountFragment

interface CancelAccountComponent {
    fun inject(fragment: CancelAccountFragment)

    interface Factory {
        fun create(): CancelAccountComponent
    }
}
