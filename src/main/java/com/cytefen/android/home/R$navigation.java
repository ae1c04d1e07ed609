/*
 * Declares one compile-time int identifier that Java inlines into its readers.
 */
package com.cytefen.android.home;

public final class R$navigation {
    public static final int home_navigation = 2131820547;
}
