/*
 * Integer identifier naming the link_prompt_hint string resource.
 */
package com.cytefen.android.barcode;

public final class R$string {
    public static final int link_prompt_hint = 2132018394;
}
