/*
 * Declares two compile-time int identifiers, 2131689500 and 2131689507, seven apart.
 */
package com.cytefen.android.home;

public final class R$menu {
    public static final int collection_fragment_menu = 2131689500;
    public static final int subfolder_fragment_menu = 2131689507;
}
