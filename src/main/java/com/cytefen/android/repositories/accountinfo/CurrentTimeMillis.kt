/*
 * Wraps the system wall clock as a () -> Long function value.
 */
package com.cytefen.android.repositories.accountinfo

internal object CurrentTimeMillis : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
