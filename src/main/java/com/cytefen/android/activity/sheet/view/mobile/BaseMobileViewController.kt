package com.cytefen.android.activity.sheet.view.mobile

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * An extension function to animate the expansion of a view
 */
fun View.expand(height: Int, onAnimationStart: () -> Unit = {}, onAnimationEnd: () -> Unit = {}) {
    visibility = View.VISIBLE
    measure(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
    // Starts from 0 so the view does not show at full size before the first frame. The target
    // comes from the height argument, not from the measure call.
    layoutParams.height = 0
    val transformation = object : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            // Grows linearly over 250 ms; for height 400, interpolatedTime 0.5 gives 200.
            layoutParams.height = (height * interpolatedTime).toInt()
            requestLayout()
        }
    }
    transformation.duration = 250L
    transformation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation?) {}
        override fun onAnimationEnd(animation: Animation?) { onAnimationEnd() }
        override fun onAnimationStart(animation: Animation?) { onAnimationStart() }
    })
    startAnimation(transformation)
}

fun View.collapse(onAnimationStart: () -> Unit = {}, onAnimationEnd: () -> Unit = {}) {
    // Captured once, before the animation, from the last measure.
    val startHeight = measuredHeight
    val transformation = object : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            if (interpolatedTime == 1.0f) {
                // The height is restored before hiding with GONE, so the view keeps its size when
                // shown again.
                layoutParams.height = startHeight
                visibility = View.GONE
            } else {
                // For startHeight 300, interpolatedTime 0.25 gives 225.
                layoutParams.height = (startHeight * (1 - interpolatedTime)).toInt()
                requestLayout()
            }
        }
    }
    transformation.duration = 250L
    transformation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation?) {}
        override fun onAnimationEnd(animation: Animation?) { onAnimationEnd() }
        override fun onAnimationStart(animation: Animation?) { onAnimationStart() }
    })
    startAnimation(transformation)
}
