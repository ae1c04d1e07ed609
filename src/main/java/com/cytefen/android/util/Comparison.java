/*
 * Null-safe equality: two nulls are equal; otherwise first.equals(second) decides.
 */
package com.cytefen.android.util;

public final class Comparison {

    public static <T> boolean equals(T first, T second) {
        if (first == null) {
            return second == null;
        }
        return first.equals(second);
    }
}
