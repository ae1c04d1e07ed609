package com.cytefen.android.text

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan

import com.cytefen.smsheet.Contact

/**
 * Renders a single contact as a replacement span.
 *
 * @param contact The contact to render as this span
 * @param style The style to use when rendering the span
 */
class ContactSpan(contact: Contact, style: WrappedTextStyle) : ReplacementSpan() {
    private val _run: ContactRun = ContactRun(contact, style.useSmallAvatar())
    private val _style: WrappedTextStyle = style
    /**
     * Unbounded until truncateOversizedText sets a limit, so getSize reports the full measured
     * width before the first constrained measure.
     */
    private var _maxWidth: Int = Integer.MAX_VALUE

    fun containsImage(imageId: String): Boolean {
        return _run.containsImage(imageId)
    }

    /**
     * Truncate the contact's text if it doesn't fit within the given width.
     */
    fun truncateOversizedText(maxWidth: Int): Boolean {
        _maxWidth = maxWidth
        // Truncates only when the measured width exceeds the limit. The result tells the caller
        // whether the text was cut.
        if (_run.measure(_style).toInt() > _maxWidth) {
            _run.truncate(_maxWidth.toFloat(), _style)
            return true
        }
        return false
    }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val measure = _run.measure(_style)

        // Clamped to the last limit. For example, a measured width of 250 with a limit of 200
        // gives 200.
        val totalWidth = Math.min(measure.toInt(), _maxWidth)
        _run.setWidth(totalWidth.toFloat())

        if (fm != null) {
            fm.ascent = _run.getAscent(_style).toInt()
            fm.descent = _run.getDescent(_style).toInt()
            // Top and bottom match ascent and descent, so the line height comes only from the run.
            fm.top = fm.ascent
            fm.bottom = fm.descent
        }

        return _run.getWidth().toInt()
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int,
                      bottom: Int, paint: Paint) {

        _run.draw(canvas, x, y.toFloat(), 1f, 0, _style)
    }
}
