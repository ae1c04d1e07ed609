/*
 * Declares two distinct compile-time int identifiers, 2131886109 and 2131886124.
 */
package com.cytefen.android.home;

public final class R$plurals {
    public static final int home_new_notifications_indicator = 2131886109;
    public static final int offline_banner_transmitting = 2131886124;
}
