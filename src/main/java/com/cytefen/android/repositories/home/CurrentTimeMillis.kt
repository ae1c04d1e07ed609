/*
 * Supplies the current wall-clock time in milliseconds as a callable value.
 */
package com.cytefen.android.repositories.home

private object CurrentTimeMillis : () -> Long {
    override operator fun invoke() = System.currentTimeMillis()
}
