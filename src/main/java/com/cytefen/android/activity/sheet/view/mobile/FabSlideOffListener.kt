package com.cytefen.android.activity.sheet.view.mobile

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * Hides the add-card button once it has slid off the screen; sliding it back on makes it visible
 * again.
 */
class FabSlideOffListener(private val fab: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        fab.visibility = View.GONE
    }
}
