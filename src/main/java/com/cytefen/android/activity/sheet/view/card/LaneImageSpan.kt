package com.cytefen.android.activity.sheet.view.card

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan

/**
 * Draws a lane's symbol in its title, scaled to the text's height (ascent to descent) and centred
 * on it. Its width is that height times the symbol's aspect ratio.
 */
class LaneImageSpan(private val icon: Bitmap) : ReplacementSpan() {

    private fun size(paint: Paint): Float = paint.fontMetrics.let { it.descent - it.ascent }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val height = size(paint)
        return if (icon.height == 0) 0 else (height * icon.width / icon.height).toInt()
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val height = size(paint)
        val width = getSize(paint, text, start, end, null).toFloat()
        val iconTop = y + paint.fontMetrics.ascent
        canvas.drawBitmap(icon, null, RectF(x, iconTop, x + width, iconTop + height), paint)
    }
}
