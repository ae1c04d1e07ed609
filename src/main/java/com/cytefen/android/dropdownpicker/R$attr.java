/*
 * Holds the attribute resource id that the dropdown picker refers to by name.
 */
package com.cytefen.android.dropdownpicker;

public final class R$attr {
    public static final int colorPrimary = 2130969144;
}
