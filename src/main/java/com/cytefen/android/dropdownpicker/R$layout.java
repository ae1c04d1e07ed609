/*
 * Layout resource ids. The contacts adapter inflates contact_picker_item for each row.
 */
package com.cytefen.android.dropdownpicker;

public final class R$layout {
    public static final int contact_picker_item = 2131558547;

    public static final int dropdown_picker_clear_button = 2131558575;

    public static final int dropdown_picker_item = 2131558576;
}
