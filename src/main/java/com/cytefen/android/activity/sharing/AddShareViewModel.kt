/*
 * Holds the add-share form's inputs: the default subject and text, the permission choices in
 * display order and which one starts selected.
 */
package com.cytefen.android.activity.sharing

import com.cytefen.smsheet.AccessLevel

data class AddShareViewModel(
    val type: DisplaySharesActivity.ShareType,
    val defaultSubject: String,
    val defaultText: String,
    val accessLevels: List<AccessLevelPresentation>,
    val defaultAccess: AccessLevel
)
