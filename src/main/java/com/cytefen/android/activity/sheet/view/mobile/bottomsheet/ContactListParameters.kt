/*
 * Options for a contact list: multiple selection, preferred-only filtering and optional preferred
 * list options.
 */
package com.cytefen.android.activity.sheet.view.mobile.bottomsheet

import com.cytefen.smsheet.ContactListOptions

data class ContactListParameters(
    val allowMultipleSelections: Boolean,
    val showPreferredOnly: Boolean,
    val preferredOptions: ContactListOptions?
)
