/*
 * Extension helpers for the crop views: applying overlay styles, loading an image with the
 * laid-out flag reset, snapping rotation to an axis, and measuring the image.
 * rotateAndAlignWithCoordinatesAxis resizes the overlay to the rotated image's aspect ratio, then
 * zooms the image out to just above its minimum scale.
 */
package com.yalantis.ucrop.view

import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.net.Uri
import com.cytefen.android.photo.roundAngleToClosestAxis
import com.yalantis.ucrop.R
import com.yalantis.ucrop.util.FastBitmapDrawable

/**
 * Applies the ucrop_UCropView styled attributes to this overlay.
 */
fun OverlayView.ensureStyleProcessed() {
    context.obtainStyledAttributes(R.styleable.ucrop_UCropView).also { processStyledAttributes(it); it.recycle() }
}

fun TransformImageView.setImageUriAndResetState(imageUri: Uri, outputUri: Uri?) {
    mBitmapLaidOut = false
    setImageUri(imageUri, outputUri)
}

fun GestureCropImageView.rotateAndAlignWithCoordinatesAxis(extraAngle: Int, croppingOverlay: OverlayView) {
    cancelAllAnimations()
    // Undoes the current rotation, then applies the current angle plus extraAngle, truncated by
    // toInt and rounded to an axis; for example, 87.6 plus 90 becomes 177 before rounding.
    val rotation = currentAngle
    postRotate(-rotation)
    val rotationAlignedToAngle = (rotation.toInt() + extraAngle).roundAngleToClosestAxis()
    postRotate(rotationAlignedToAngle.toFloat())

    val imageWidth: Float
    val imageHeight: Float
    val drawable = drawable ?: return
    imageWidth = when (drawable) {
        is FastBitmapDrawable -> {
            imageHeight = (drawable as FastBitmapDrawable).bitmap.height.toFloat()
            (drawable as FastBitmapDrawable).bitmap.width.toFloat()
        }
        else -> {
            imageHeight = drawable.intrinsicHeight.toFloat()
            drawable.intrinsicWidth.toFloat()
        }
    }

    // match the overlay to the aspect ratio of the rotated image
    when (rotationAlignedToAngle) {
        90,
        270 -> croppingOverlay.setTargetAspectRatio(imageHeight / imageWidth)
        else -> croppingOverlay.setTargetAspectRatio(imageWidth / imageHeight)
    }

    cancelAllAnimations()
    zoomOutImage(minScale + 0.0000001f)

    setImageToWrapCropBounds(false)
}

/**
 * Maps imageBounds through the image matrix into view coordinates.
 */
fun GestureCropImageView.getImageVisibleRect(): RectF =
        RectF().also { outRect -> imageMatrix.mapRect(outRect, drawable.imageBounds) }

/**
 * A null drawable yields an empty rect, and a FastBitmapDrawable with a bitmap yields the bitmap's
 * size at the origin. Anything else uses its bounds.
 */
val Drawable?.imageBounds: RectF
    get() = when (this) {
        null -> RectF()
        !is FastBitmapDrawable -> RectF(bounds)
        else -> bitmap?.let { RectF(0f, 0f, it.width.toFloat(), it.height.toFloat()) } ?: RectF(bounds)
    }
