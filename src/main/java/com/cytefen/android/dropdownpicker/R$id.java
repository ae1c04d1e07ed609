/*
 * View resource ids used inside dropdown picker rows, including the checkbox, the face and the
 * primary and secondary text views.
 */
package com.cytefen.android.dropdownpicker;

public final class R$id {
    public static final int checkbox = 2131362229;

    public static final int face = 2131362556;

    public static final int symbol_image = 2131363509;

    public static final int text = 2131363539;

    public static final int text_primary = 2131363562;

    public static final int text_secondary = 2131363564;
}
