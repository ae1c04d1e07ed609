package com.cytefen.android.activity.sheet.view.card

import com.cytefen.android.apiclientprovider.dto.CardLaneData.CardLaneInfo

/**
 * Requires an exact, case-sensitive option match.
 */
internal fun CardLaneInfo.hasOptionName(name: String): Boolean = correspondingColumnOptions.contains(name)

/**
 * A null name never matches. Otherwise the name may match a contact's name or email.
 */
internal fun CardLaneInfo.hasContactName(name: String?): Boolean {
    if (name == null) {
        return false
    }
    return correspondingContactColumnOptions.any {
        it.name == name || it.email == name
    }
}
