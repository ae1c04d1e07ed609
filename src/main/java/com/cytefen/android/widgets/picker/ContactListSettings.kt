/*
 * Read-only options for a contact list: whether to show only preferred contacts, whether to allow
 * multiple selections, which bitmap cache to use, and an extended showing threshold.
 */
package com.cytefen.android.widgets.picker

import com.cytefen.android.model.cellimage.BitmapCache

/**
 * JvmOverloads gives Java callers constructors that leave out the trailing defaulted parameters.
 */
class ContactListSettings @JvmOverloads constructor(val isShowOnlyPreferredContacts: Boolean,
                                                    val allowMultipleSelections: Boolean,
                                                    val bitmapCache: BitmapCache,
                                                    startShowingThreshold: Int = 0,
                                                    val extendedShowingThreshold : Int = 1)
