/*
 * Navigates only when the current destination matches an expected id, and can empty the whole back
 * stack.
 */
package com.cytefen.android.util

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.NavDirections

fun NavController.navigateFrom(fromId: Int, toId: Int, args: Bundle? = null) {
    // A null current destination counts as no match, so navigation is skipped.
    if (this.currentDestination?.let { fromId == it.id } == true) {
        navigate(toId, args)
    }
}

fun NavController.navigateFrom(fromId: Int, directions: NavDirections) {
    if (this.currentDestination?.let { fromId == it.id } == true) {
        navigate(directions)
    }
}

fun NavController.popEntireBackstack() {
    while (popBackStack()) {
        // Intentionally blank. The act of calling popBackStack enough times clears the stack.
    }
}
