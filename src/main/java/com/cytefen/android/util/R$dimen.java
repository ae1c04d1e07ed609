/*
 * Holds two compile-time int constants used as dimension resource identifiers.
 */
package com.cytefen.android.util;

public final class R$dimen
{
    public static final int minScalingSpan = 0x7f07044a;
    public static final int minScalingTouchMajor = 0x7f07044b;
}
