/*
 * Holds one compile-time int constant used as a boolean resource identifier.
 */
package com.cytefen.android.util;

public final class R$bool
{
    public static final int isTablet = 0x7f050006;
}
