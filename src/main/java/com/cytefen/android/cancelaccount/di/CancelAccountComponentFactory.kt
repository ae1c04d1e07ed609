/*
 * Gives callers a way to get a CancelAccountComponent, which may be null.
 */
package com.cytefen.android.cancelaccount.di

interface CancelAccountComponentFactory {
    fun createCancelAccountComponent(): CancelAccountComponent?
}
