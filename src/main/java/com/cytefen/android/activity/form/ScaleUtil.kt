package com.cytefen.android.activity.form

object ScaleUtil {
    /**
     * @param width the width of the asset
     * @param height the height of the asset
     * @param expectedWidth the width desired, -1 shall be used if you want to use expectedHeight. Cannot be used with expectedHeight
     * @param expectedHeight the height desired, used when expectedWidth is -1
     * @param maxWidth the max width allowed, Cannot be used with maxHeight
     * @param maxHeight the max height allowed, -1 shall be used if you want to use maxWidth.
     */
    @JvmStatic
    fun scalePreserveAspectRatio(
        width: Int,
        height: Int,
        expectedWidth: Int,
        expectedHeight: Int,
        maxWidth: Int,
        maxHeight: Int
    ): ScaleResult {

        // Exactly one expected value sets the ratio; a max check then shrinks it if that dimension
        // overflows.
        if (expectedHeight != -1 && expectedWidth != -1) {
            throw IllegalStateException("only one expected constraint allowed")
        }

        if (maxWidth != -1 && maxHeight != -1) {
            throw IllegalStateException("only one max constrain allowed")
        }

        var ratio = if (expectedWidth != -1) {
            expectedWidth.toFloat() / width.toFloat()
        } else {
            expectedHeight.toFloat() / height.toFloat()
        }

        // Example: 400x300 with expectedWidth 200 gives ratio 0.5, so 200x150; maxHeight 120
        // lowers the ratio to 0.4, so 160x120.
        if (maxHeight != -1 && height.toFloat() * ratio > maxHeight) {
            val max = maxHeight.toFloat()
            val needed = height.toFloat()
            ratio = max / needed
        }

        if (maxWidth != -1 && width.toFloat() * ratio > maxWidth) {
            val max = maxWidth.toFloat()
            val needed = width.toFloat()
            ratio = max / needed
        }

        // toInt truncates toward zero, so a result can fall a pixel under the exact value.
        val w = (width * ratio).toInt()
        val h = (height * ratio).toInt()

        return ScaleResult(w, h)
    }
}
