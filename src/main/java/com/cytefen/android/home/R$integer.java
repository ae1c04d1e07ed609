/*
 * Declares a single compile-time int identifier, inlined wherever it is read.
 */
package com.cytefen.android.home;

public final class R$integer {
    public static final int max_search_length = 2131427388;
}
