/*
 * Holds one color resource identifier as an int constant.
 */
package com.cytefen.android.templategallery;

public final class R$color {
    public static final int sm_impactblue10 = 2131100707;
}
