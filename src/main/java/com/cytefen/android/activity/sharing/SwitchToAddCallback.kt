package com.cytefen.android.activity.sharing

import com.cytefen.android.model.Workspace

internal class SwitchToAddCallback(
    private val activity: DisplaySharesActivity, private val switcher: DisplaySharesSwitcher, private val workspace: Workspace?
) : (Boolean) -> Unit {
    override fun invoke(addTopLevelShares: Boolean) {
        // When not adding top-level shares, workspace must be non-null, or the !! throws.
        switcher.switchToAddHelper(if (addTopLevelShares) activity.getObject() else workspace!!)
    }
}
