/*
 * Callback receiving the ContactInfo of a tapped dropdown row.
 */
package com.cytefen.android.dropdownpicker;

import androidx.annotation.NonNull;

import com.cytefen.android.contacts.model.ContactInfo;

public interface OnContactSelectListener {
    void onContactSelected(@NonNull ContactInfo info);
}
