/*
 * View helpers for a one-shot layout callback, for hit-testing screen coordinates against a view,
 * and for building accessibility descriptions down a view tree. The description helpers share the
 * content_description_original tag, which keeps each view's own description so that rebinding does
 * not stack prefixes.
 */
package com.cytefen.android.util

import android.graphics.PointF
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import com.cytefen.android.R

fun View.postUntilLayout(action: () -> Unit) {
    addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int,
                                    bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            // The listener is removed before action runs, so action fires once, on the next layout
            // change only.
            removeOnLayoutChangeListener(this)
            action()
        }
    })
}

fun View.isOver(rawX: Float, rawY: Float): Boolean {
    val local = rawPointToLocal(rawX, rawY)
    // Edges are inclusive: a view 100 px wide accepts local x from 0 to 100.
    return 0 <= local.x && local.x <= width && 0 <= local.y && local.y <= height
}

fun View.rawPointToLocal(rawX: Float, rawY: Float): PointF {
    val outLocation = IntArray(2)
    getLocationOnScreen(outLocation)
    val (windowX, windowY) = outLocation
    // A view at screen (50, 200) given raw (60, 210) yields local (10, 10).
    return PointF(rawX - windowX, rawY - windowY)
}

fun View.bindContentDescription() {
    fun View.bindTree(acc: String) {
        // Prefer the saved original description, then the view's own one, then a TextView's text.
        // The resulting (prefixed) description is passed down as the accumulator to the children.
        var cd = getTag(R.id.content_description_original)?.toString()
        if (cd == null) {
            cd = contentDescription?.toString()
            setTag(R.id.content_description_original, cd)
        }

        if (cd.isNullOrEmpty() && this is TextView) {
            cd = text.toString()
            // The empty tag marks the text as borrowed, so the next bind rereads the current text.
            setTag(R.id.content_description_original, "")
        }

        if (cd != null && cd.isNotBlank()) {
            if (acc.isNotBlank()) {
                // A parent "Row" and a child "Save" give "Row-Save", and that becomes the prefix
                // for Save's children.
                cd = "$acc-$cd"
            }
            contentDescription = cd
        }

        if (this is ViewGroup) {
            for (index in 0 until childCount) {
                // Children get this view's possibly prefixed description, or acc when it is null.
                getChildAt(index).bindTree(cd ?: acc)
            }
        }
    }

    // This clears the root's tag, so its current contentDescription is read as its own.
    setTag(R.id.content_description_original, null)
    bindTree("")
}

fun View.resetBoundContentDescription(newContentDescription: String) {
    // Updating the tag as well keeps a later bindContentDescription building from this value.
    setTag(R.id.content_description_original, newContentDescription)
    contentDescription = newContentDescription
}

fun View.setOriginalContentDescriptionTag(@StringRes contentDescriptionResId: Int) {
    setTag(R.id.content_description_original, context.getString(contentDescriptionResId))
}
