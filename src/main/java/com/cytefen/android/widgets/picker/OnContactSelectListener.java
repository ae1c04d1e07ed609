package com.cytefen.android.widgets.picker;

import com.cytefen.android.model.contacts.ContactInfo;

/**
 * Listener notified when a contact item is selected.
 */

public interface OnContactSelectListener {
    /**
     * Receives the row's ContactInfo, whose email may be null.
     */
    void onContactSelected(ContactInfo contact);
}
