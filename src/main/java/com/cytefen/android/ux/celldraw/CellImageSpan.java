/*
 * Draws an image inline in place of the text it covers, scaled to the height of the font set by
 * its CellStyleSpan while keeping the image's aspect ratio. getSize sets the drawable's bounds
 * when font metrics are requested, and draw uses those bounds for placement and clipping, so draw
 * depends on an earlier getSize call with non-null metrics. The base style's background color is
 * filled behind the image unless it is -1.
 */
package com.cytefen.android.ux.celldraw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

public final class CellImageSpan extends ReplacementSpan {

    public final CellStyleSpan m_base;
    public final Drawable m_drawable;

    public CellImageSpan(final CellStyleSpan base, Bitmap b) {
        m_base = base;
        m_drawable = new BitmapDrawable(null, b);
    }

    public CellImageSpan(final CellStyleSpan base, Drawable drawable) {
        m_base = base;
        // mutate gives this span a drawable whose state changes are not shared with other
        // drawables built from the same constant state.
        m_drawable = drawable.mutate();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The specified "fm" is the current paint rather then the text span paint.  Compute text span paint metrics.
        if (fm != null) {
            final TextPaint textPaint = new TextPaint();            // TODO Grab text paint from text paint cache
            m_base.updateMeasureState(textPaint);       // Fonts only (vs updateDrawState())
            textPaint.getFontMetricsInt(fm);
            final int fontHeight = (fm.bottom - fm.top);

            int width = m_drawable.getIntrinsicWidth();
            int height = m_drawable.getIntrinsicHeight();

            // Example: a 200 by 100 image with a font height of 20 gets bounds 40 wide and 20
            // high; a zero width or height falls back to a square.
            double aspectRatio = (width == 0 || height == 0) ? 1 : ((double) width / (double) height);

            m_drawable.setBounds(0, 0, (int) (fontHeight * aspectRatio), fontHeight);
        }
        // With null metrics the bounds from the last measuring call are reused; before any such
        // call the bounds are empty and the width is 0.
        return m_drawable.getBounds().width();
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        canvas.save();
        // Shifts the origin so the image's bottom edge sits on the line's bottom.
        canvas.translate(x, bottom - m_drawable.getBounds().bottom);
        // Clipping to the bounds keeps the background fill to the image's own rectangle.
        canvas.clipRect(m_drawable.getBounds());

        final CellStyleManager.Style style = m_base.getStyle();
        if (style.getBackgroundColor() != -1) {
            // FUTURE : Optimize based on whether drawable is opaque
            canvas.drawColor(style.getBackgroundColor());
        }
        m_drawable.draw(canvas);
        canvas.restore();
    }


}
