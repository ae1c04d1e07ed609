@file:JvmName("SessionLocate")

package com.cytefen.android.activity.homenew

import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.model.Locatable
import com.cytefen.android.model.Locator
import com.cytefen.android.model.Session

/**
 * The older home locates its items with a locator alone: Home itself and the home's folders,
 * workspaces and leaf items are found in the session's Home; every other path goes through
 * Session.locate without local grid settings.
 */
fun <T : Locatable> Session.locate(locator: Locator<T>?): T? {
    if (locator == null) {
        return null
    }
    val path = locator.path
    if (path.firstOrNull() !== CytefenItemId.HOME) {
        return locate(null, locator)
    }
    return locator.validate(if (path.size == 1) home else home.findItem(path[1]))
}
