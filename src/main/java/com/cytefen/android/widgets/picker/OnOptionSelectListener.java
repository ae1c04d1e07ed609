/*
 * Callback that receives the integer id of the option chosen.
 */
package com.cytefen.android.widgets.picker;

public interface OnOptionSelectListener {
    void onOptionSelected(int id);
}
