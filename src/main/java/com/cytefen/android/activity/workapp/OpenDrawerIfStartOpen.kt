/*
 * Opens the activity's start-side drawer only when the given drawer state says it starts open.
 */
package com.cytefen.android.activity.workapp

import androidx.core.view.GravityCompat

fun openDrawerIfStartOpen(
    state: WorkAppViewModel.DrawerState,
    activity: WorkAppActivity,
) {
    if (state.startOpen) {
        activity.binding.drawerLayout.openDrawer(GravityCompat.START)
    }
}
