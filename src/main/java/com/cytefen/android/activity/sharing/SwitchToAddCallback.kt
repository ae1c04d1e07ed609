/*
 * A function object that opens the add helper for either the activity's item or the captured
 * workspace, chosen by the flag.
 */
package com.cytefen.android.activity.sharing

import com.cytefen.android.repositories.home.HomeRepository

internal class SwitchToAddCallback(
    private val activity: DisplaySharesActivity, private val switcher: DisplaySharesSwitcher, private val workspace: HomeRepository.HomeItem.Content?
) : (Boolean) -> Unit {
    override fun invoke(addTopLevelShares: Boolean) {
        // A false flag with a null workspace throws here.
        switcher.switchToAddHelper(if (addTopLevelShares) activity.itemContent else workspace!!)
    }
}
