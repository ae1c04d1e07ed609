/*
 * Draws a contact or plain text as a single token in place of a range of characters, using a
 * DrawableRun and a WrappedTextStyle. truncateOversizedText sets the width cap and shortens the
 * run when its measured width exceeds that cap. getSize then sets the run's width to the smaller
 * of its measured width and the cap, and reports the run's ascent and descent. draw renders the
 * run at the baseline y.
 */
package com.cytefen.android.text

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan
import com.cytefen.smsheet.Contact

/**
 * Display some text as a token (as seen in e.g. contact entry views).
 */
class TokenSpan : ReplacementSpan {
    val run: DrawableRun
    val style: WrappedTextStyle
    /**
     * Defaults to no cap, so getSize reports the full measured width until truncateOversizedText
     * is called.
     */
    var maxWidth = Int.MAX_VALUE

    constructor(contact: Contact, style: WrappedTextStyle) {
        run = createRun(contact, style)
        this.style = style
    }

    constructor(text: String, style: WrappedTextStyle) {
        run = createRun(text)
        this.style = style
    }

    fun containsImage(imageId: String): Boolean {
        return run.containsImage(imageId)
    }

    fun truncateOversizedText(maxWidth: Int): Boolean {
        this.maxWidth = maxWidth
        // Only truncate if the incoming width exceeds what we are willing to draw.
        return if (run.measure(style).toInt() > this.maxWidth) {
            run.truncate(this.maxWidth.toFloat(), style)
            true
        } else {
            false
        }
    }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fo: Paint.FontMetricsInt?): Int {
        val localWidth = run.measure(style)

        // Draw no wider than maxWidth.
        run.width = minOf(localWidth.toInt(), maxWidth).toFloat()

        if (fo != null) {
            fo.ascent = run.getAscent(style).toInt()
            fo.descent = run.getDescent(style).toInt()

            // Top and bottom copy ascent and descent, so the token adds no space beyond its own
            // run.
            fo.bottom = fo.descent
            fo.top = fo.ascent
        }

        return run.width.toInt()
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        run.draw(canvas, x, y.toFloat(), 1f, 0, style)
    }
}
