package com.cytefen.android.activity.onboarding

import android.content.res.Resources
import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import androidx.annotation.ArrayRes
import com.cytefen.android.R

/**
 * Maps each array entry to its resource id, 0 where an entry is not a resource; the typed array is
 * recycled even if reading throws.
 */
fun Resources.toArray(@ArrayRes arrayResId: Int): Array<Int> {
    val tArray = obtainTypedArray(arrayResId)

    return try {
        Array(tArray.length()) { tArray.getResourceId(it, 0) }
    } finally {
        tArray.recycle()
    }
}

/**
 * Rounds only the top corners: the outline extends below the view by the radius,
 * so the bottom corners are clipped away.
 */
fun ImageView.roundTopCorners() {
    val curveRadius = resources.getDimension(R.dimen.onboarding_block_corner_radius)
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            outline.setRoundRect(0, 0, view.width, (view.height + curveRadius).toInt(), curveRadius)
        }
    }
    // Without clipping, the outline would only shape the shadow, not the image.
    clipToOutline = true
}
