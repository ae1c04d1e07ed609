/*
 * Holds one Android layout resource identifier as a compile-time constant.
 */
package com.cytefen.android.debugtools;

public final class R$layout {
    public static final int fragment_features_setting = 2131558591;
}
