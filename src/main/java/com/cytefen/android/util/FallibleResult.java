/*
 * Result holder that reports whether an operation failed and exposes its value.
 */
package com.cytefen.android.util;

public interface FallibleResult<T> {
    boolean isFailed();
    T getValue();
}
