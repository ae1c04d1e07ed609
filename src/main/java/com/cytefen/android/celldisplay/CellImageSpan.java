/*
 * Replaces a run of cell text with an image scaled to the line height of the cell's text style,
 * and draws it over the style's background color. getSize sets the drawable's bounds and draw
 * relies on them, so the image only gets its intended size once the span has been measured with
 * font metrics.
 */
package com.cytefen.android.celldisplay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;

public final class CellImageSpan extends ReplacementSpan {
    private final CellStyleSpan m_base;
    private final Drawable m_drawable;

    public CellImageSpan(final CellStyleSpan base, final Bitmap image) {
        m_base = base;
        m_drawable = new BitmapDrawable(null, image);
    }

    public CellImageSpan(final CellStyleSpan base, final Drawable image) {
        m_base = base;
        // mutate gives this span its own drawable state, so changes made here do not spread to
        // drawables that share the same constant state.
        m_drawable = image.mutate();
    }

    @Override
    public int getSize(@NonNull final Paint paint, final CharSequence text, final int start, final int end, final Paint.FontMetricsInt fm) {
        if (fm != null) {
            final TextPaint tp = new TextPaint();
            m_base.updateMeasureState(tp);
            tp.getFontMetricsInt(fm);

            // Compute an aspect-fitted size

            final int textHeight = fm.bottom - fm.top;
            final int w = m_drawable.getIntrinsicWidth();
            final int h = m_drawable.getIntrinsicHeight();
            // Zero intrinsic sizes fall back to a square; a 200x100 image with 30 px of text
            // height gets bounds 60x30 and a width of 60.
            final double ar = w != 0 && h != 0 ? w / (double) h : 1d;
            m_drawable.setBounds(0, 0, (int) (ar * textHeight), textHeight);
        }
        // With null metrics this returns the width of the bounds as they were last set.
        return m_drawable.getBounds().width();
    }

    @Override
    public void draw(@NonNull Canvas canvas, final CharSequence text, final int start, final int end, final float x,
            final int top, final int y, final int bottom, @NonNull final Paint paint) {
        canvas.save();
        // Moves the origin so that the image's bottom sits on the bottom edge of the line.
        canvas.translate(x, bottom - m_drawable.getBounds().bottom);
        canvas.clipRect(m_drawable.getBounds());

        // Clear the background
        canvas.drawColor(m_base.getStyle().getBackgroundColor());

        // Render the drawable
        m_drawable.draw(canvas);
        canvas.restore();
    }
}
