/*
 * Declares one fixed compile-time int identifier, inlined into any class that reads it.
 */
package com.cytefen.android.home;

public final class R$color {
    public static final int sm_red = 2131100714;
}
