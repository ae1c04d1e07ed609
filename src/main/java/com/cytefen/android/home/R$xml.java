/*
 * Holds the single int identifier for the search_filter_badge XML resource.
 */
package com.cytefen.android.home;

public final class R$xml {
    public static final int search_filter_badge = 2132279301;
}
