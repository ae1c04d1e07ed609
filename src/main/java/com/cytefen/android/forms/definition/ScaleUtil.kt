/*
 * Scales a size by a single factor so its aspect ratio is kept, with -1 marking an unused
 * constraint.
 */
package com.cytefen.android.forms.definition

object ScaleUtil {
    @JvmStatic
    fun scalePreserveAspectRatio(
        width: Int,
        height: Int,
        expectedWidth: Int,
        expectedHeight: Int,
        maxWidth: Int,
        maxHeight: Int
    ): ScaleResult {
        // check throws IllegalStateException when both expected sizes or both maximum sizes are
        // set.
        check(expectedHeight == -1 || expectedWidth == -1) { "only one expected constraint allowed" }
        check(maxWidth == -1 || maxHeight == -1) { "only one max constrain allowed" }

        val targetScale: Float = if (expectedWidth != -1) {
            expectedWidth.toFloat() / width.toFloat()
        } else {
            expectedHeight.toFloat() / height.toFloat()
        }

        var actualScale = targetScale

        // For 200x100 with expectedWidth 400 and maxHeight 150, the target scale is 2.0, the
        // height of 200 exceeds 150, so the scale drops to 1.5 and the result is 300x150,
        // truncated by toInt.
        if (maxHeight != -1 && actualScale * height.toFloat() > maxHeight.toFloat())
            actualScale = maxHeight.toFloat() / height.toFloat()

        if (maxWidth != -1 && actualScale * width.toFloat() > maxWidth.toFloat())
            actualScale = maxWidth.toFloat() / width.toFloat()

        return ScaleResult(
            (width * actualScale).toInt(),
            (height * actualScale).toInt()
        )
    }
}
