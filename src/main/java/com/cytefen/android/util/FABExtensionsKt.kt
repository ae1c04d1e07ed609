@file:JvmName("FABExtensionsKt")

package com.cytefen.android.util

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.cytefen.android.R

/**
 * Shows a tooltip with the given [tooltip] for this FAB on a long click.
 * If [tooltip] is null then the long click listener will be removed.
 */
fun FloatingActionButton.addTooltip(tooltip: CharSequence?) {
    // A null tooltip clears the listener, so an earlier tooltip is no longer shown.
    if (tooltip == null) {
        setOnLongClickListener(null)
    }
    else {
        setOnLongClickListener {
            ToastUtil.displayFabTooltip(this,
                tooltip,
                ToastUtil.FabTooltipAlignment.TO_LEFT,
                R.dimen.hint_margin)
            // Returning true consumes the long click, so no other long-click handling runs.
            true
        }
    }
}
