/*
 * String resource id for the per-row accessibility description.
 */
package com.cytefen.android.dropdownpicker;

public final class R$string {
    public static final int dropdown_item_content_description = 2132017715;
}
