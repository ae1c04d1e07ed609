/*
 * Integer identifiers naming the flash-on and flash-off button drawables.
 */
package com.cytefen.android.barcode;

public final class R$drawable {
    public static final int ic_button_flash_off = 2131231106;
    public static final int ic_button_flash_on = 2131231107;
}
