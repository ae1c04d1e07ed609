/*
 * Extends the gesture crop view so that an image matrix the base view rejects with an exception is
 * kept and applied later. setImageMatrix stores the rejected matrix, and onImageLaidOut applies it
 * after the base layout work. setImageBitmap wraps a bitmap of the current bitmap's size in a
 * drawable that reports an adjusted height.
 */
package com.yalantis.ucrop.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.AttributeSet
import com.yalantis.ucrop.util.FastBitmapDrawable

public class GestureCropImageViewImpl @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    GestureCropImageView(context, attrs, defStyle) {
    /**
     * Pending matrix; null when nothing waits to be applied.
     */
    private var matrix: Matrix? = null

    public override fun isImageWrapCropBounds(): Boolean {
        return super.isImageWrapCropBounds()
    }

    public override fun onImageLaidOut() {
        super.onImageLaidOut()
        val matrix = matrix
        if (null == matrix) {
            return
        }
        imageMatrix = matrix
    }

    override fun setImageBitmap(newBitmap: Bitmap?) {
        val currentBitmap = (drawable as? FastBitmapDrawable)?.bitmap
        if (currentBitmap != null && newBitmap != null &&
            currentBitmap.width == newBitmap.width && currentBitmap.height == newBitmap.height) {
            // The new drawable reports its base intrinsic height minus this value, so heights of
            // 200 and 200 give 1 and a reported height of 199.
            val height = if (drawable.intrinsicHeight == newBitmap.height) 1 else drawable.intrinsicHeight - newBitmap.height
            val image = object: FastBitmapDrawable(newBitmap) {
                override fun getIntrinsicHeight(): Int = super.getIntrinsicHeight() - height
            }
            super.setImageDrawable(image)
        } else {
            super.setImageBitmap(newBitmap)
        }
    }

    override fun setImageMatrix(matrix: Matrix?) {
        // Cleared first, so a matrix that applies without error drops any older pending one.
        this.matrix = null
        try {
            super.setImageMatrix(matrix)
        } catch (exception: Exception) {
            // keep the matrix so it can be applied once the image is laid out
            this.matrix = matrix
        }

    }
}
