package com.cytefen.android.dropdownpicker

import com.cytefen.android.framework.util.BitmapCache

class ContactListSettings @JvmOverloads constructor(
    // Allow all contacts or only partial contacts and only a preferred one
    val isShowOnlyPreferredContacts: Boolean,
    val allowMultipleSelections: Boolean,
    val bitmapCache: BitmapCache,
    val startShowingThreshold: Int = 0,
    val extendedShowingThreshold: Int = 1
)
