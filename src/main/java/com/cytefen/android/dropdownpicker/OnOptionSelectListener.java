/*
 * Callback reporting a chosen dropdown option by its index.
 */
package com.cytefen.android.dropdownpicker;

public interface OnOptionSelectListener {
    void onOptionSelected(int index);
}
