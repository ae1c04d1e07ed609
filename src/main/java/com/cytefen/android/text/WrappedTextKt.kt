/*
 * Null-tolerant emptiness check that treats a null WrappedText as empty.
 */
package com.cytefen.android.text

fun WrappedText?.isNullOrEmpty(): Boolean {
    return this == null || this.isEmpty
}
