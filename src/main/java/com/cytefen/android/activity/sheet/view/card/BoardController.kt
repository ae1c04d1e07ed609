package com.cytefen.android.activity.sheet.view.card

import android.view.View

/**
 * The listener removes itself before running the action, so the action runs once, on the next
 * layout change only.
 */
inline fun View.postUntilLayout(crossinline action: () -> Unit) {
    addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            v: View?,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            this@postUntilLayout.removeOnLayoutChangeListener(this)
            action.invoke()
        }
    })
}

/**
 * True while the view is shown (VISIBLE), false when INVISIBLE or GONE.
 */
internal fun View.isVisible(): Boolean = visibility == View.VISIBLE
