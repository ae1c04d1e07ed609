/*
 * Resource ids for the checkbox images that the contacts adapter loads.
 */
package com.cytefen.android.dropdownpicker;

public final class R$drawable {
    public static final int ic_checkbox_off = 2131231135;

    public static final int ic_checkbox_on = 2131231136;
}
