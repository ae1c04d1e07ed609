package com.cytefen.android.framework.util

import android.graphics.PointF
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.graphics.component1
import androidx.core.graphics.component2
import com.cytefen.android.framework.R

/**
 * Runs [action] once, when this view next reports a layout change.
 */
fun View.postUntilLayout(action: () -> Unit) {
    addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            v: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            // Removed before running the action so it fires only once, even if the action causes
            // another layout.
            removeOnLayoutChangeListener(this)
            action()
        }
    })
}

/**
 * Returns the raw screen point relative to the view
 */
fun View.rawPointToLocal(rawX: Float, rawY: Float): PointF {
    // getLocationOnScreen fills the view's top-left screen position; e.g. a view at (100,200) and
    // a raw point (150,260) give (50,60).
    val (viewX, viewY) = IntArray(2).apply { getLocationOnScreen(this) }
    return PointF(rawX - viewX, rawY - viewY)
}

/**
 * Returns true if the raw screen point referred to by (rawX,rawY) is within the bounds of this view
 */
fun View.isOver(rawX: Float, rawY: Float): Boolean {
    val (localX, localY) = rawPointToLocal(rawX, rawY)
    // Inclusive ranges, so a point exactly on the right or bottom edge counts as over the view.
    return localX in 0f..width.toFloat() && localY in 0f..height.toFloat()
}

/**
 * The first read stores contentDescription in the tag, so later binds combine from the original
 * text rather than the already combined one.
 */
private val View.originalContentDescription: String?
    get() = getTag(R.id.view_original_content_description)?.toString()
        ?: contentDescription?.toString().also {
            setTag(R.id.view_original_content_description, it)
        }

fun View.bindContentDescription() {
    fun View.helper(parentTitle: String) {
        var myOriginalDescription = originalContentDescription

        // textview fix for when a developer doesn't set contentDescription on a TextView
        if (myOriginalDescription.isNullOrEmpty() && this is TextView) {
            myOriginalDescription = text.toString()
            // set to empty string so originalContentDescription works the next time called
            setTag(R.id.view_original_content_description, "")
        }

        // Without a contentDescription the parent's title is passed on unchanged
        var newTitle = parentTitle
        if (!myOriginalDescription.isNullOrBlank()) {
            // For example, parent "Home" and own "Search" give "Home-Search".
            newTitle = if (parentTitle.isBlank()) myOriginalDescription else "$parentTitle-$myOriginalDescription"

            // Combine the parent title and this view's contentDescription
            contentDescription = newTitle
        }

        if (this is ViewGroup) {
            for (i in 0 until childCount) {
                getChildAt(i).helper(newTitle)
            }
        }
    }

    // Force recalculating original content descriptions
    setTag(R.id.view_original_content_description, null)
    // Only the root's tag is cleared here; children keep their stored originals. An empty start
    // title lets the root's description stand alone.
    helper("")
}

fun View.resetBoundContentDescription(newContentDescription: String) {
    setTag(R.id.view_original_content_description, newContentDescription)
    contentDescription = newContentDescription
}

fun View.setOriginalContentDescriptionTag(@StringRes contentDescriptionResId: Int) {
    setTag(R.id.view_original_content_description, context.getString(contentDescriptionResId))
}
