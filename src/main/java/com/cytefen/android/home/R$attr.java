/*
 * Declares fixed int identifiers whose values rise in declaration order; as compile-time
 * constants, Java inlines them into every class that reads them.
 */
package com.cytefen.android.home;

public final class R$attr {
    public static final int colorError = 2130969100;
    public static final int colorOnSurfaceAlert = 2130969128;
    public static final int colorOnSurfaceLight20 = 2130969134;
    public static final int colorSurface = 2130969162;
    public static final int homeAsUpIndicator = 2130969468;
    public static final int tabStyle = 2130970118;
}
