package com.cytefen.android.home

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cytefen.android.start.AppStart

/** The shown text view under this view whose text is [text], or null. */
fun View.findShownText(text: String): TextView? {
    if (this is TextView && this.text?.toString() == text && isShown) return this
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).findShownText(text)?.let { return it }
    return null
}

/**
 * Taps (or, with [long], presses long on) the row or button that shows [text] under [root] (a
 * window's decor view, looked up anew while waiting), as a finger does; false if none shows.
 */
fun tapText(root: () -> View?, text: String, long: Boolean = false): Boolean {
    var view: View? = null
    if (!AppStart.idleUntil { view = root()?.findShownText(text); view != null }) return false
    while (!(if (long) view!!.isLongClickable else view!!.hasOnClickListeners())) view = view!!.parent as View
    if (long) view!!.performLongClick() else view!!.performClick()
    return true
}
