package com.cytefen.android.activity.sheet.view.calendar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.cytefen.android.activity.sheet.viewmodel.calendar.Tile;

/**
 * A drawable that displays a tile's background: a filled rectangle with rounded corners and stroke lines on
 * specific edges depending on the tile type.
 */
public final class TileBackgroundDrawable extends Drawable {

    /**
     * Shared by rect(), so each call overwrites it and the result is only valid until the next
     * call.
     */
    public final RectF m_rect = new RectF();
    /**
     * Path radii as x/y pairs in the order top-left, top-right, bottom-right, bottom-left.
     */
    public final float[] m_radii = new float[8];

    public final float m_cornerRadius;
    public final Path m_strokePath;
    public final Path m_backgroundPath;
    public final Paint m_strokePaint;

    public Tile.Type m_type = Tile.Type.COMPLETE;
    /**
     * Must be set through setBackgroundPaint before the first draw.
     */
    public Paint m_backgroundPaint;

    /**
     * @param cornerRadius The radius drawn in the tile's corners.
     * @param strokePaint The paint used to draw the tile's stroke lines.
     */
    public TileBackgroundDrawable(float cornerRadius, Paint strokePaint) {
        m_cornerRadius = cornerRadius;
        m_strokePaint = strokePaint;

        m_backgroundPath = new Path();
        m_strokePath = new Path();
    }

    /**
     * @param type The type of the tile, will define what kind of stroke is drawn on the tile.
     */
    public void setType(Tile.Type type) {
        m_type = type;
        // Before any bounds have been set, getBounds is empty, so the paths are built for a
        // zero-size rectangle.
        Rect bounds = getBounds();
        // Rebuild the paths so they match the current bounds and type.
        initPaths(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    /**
     * @param backgroundPaint The paint used to color the tile's background.
     */
    public void setBackgroundPaint(Paint backgroundPaint) {
        m_backgroundPaint = backgroundPaint;
    }

    @Override
    public void draw(Canvas canvas) {
        // The background is drawn first so the stroke lies on top of it.
        canvas.drawPath(m_backgroundPath, m_backgroundPaint);
        canvas.drawPath(m_strokePath, m_strokePaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Do nothing.
    }

    @Override
    public void setColorFilter(ColorFilter colorfilter) {
        // Do nothing.
    }

    @Override
    public int getOpacity() {
        // Only INNER tiles have square corners and cover their whole bounds. The other types leave
        // their rounded corners uncovered.
        if (m_type == Tile.Type.INNER) {
            return PixelFormat.OPAQUE;
        }
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setBounds(Rect bounds) {
        super.setBounds(bounds);
        // Both overloads rebuild the paths, so the paths always match the latest bounds.
        initPaths(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        initPaths(left, top, right, bottom);
    }

    /**
     * Prepare the drawn paths according to the bounds and type of the tile.
     */
    public final void initPaths(int l, int t, int r, int b) {
        // Reset paths.
        m_backgroundPath.reset();
        m_strokePath.reset();

        // Determine which edges should be drawn considering the type of the tile and define the corner radii.
        switch (m_type) {
            case LEFT:
                // Only the left side is rounded.
                setCornerRadii(m_cornerRadius, 0, 0, m_cornerRadius);

                // The stroke runs along the top edge, arcs counter-clockwise round the top-left
                // corner, goes down the left side, arcs round the bottom-left corner and returns
                // along the bottom edge. The right edge stays open so the tile joins the next one.
                m_strokePath.moveTo(r, t);
                m_strokePath.lineTo(l + m_cornerRadius, t);
                m_strokePath.arcTo(rect(l, t, l + m_cornerRadius * 2, t + m_cornerRadius * 2), 270, -90);
                m_strokePath.lineTo(l, b - m_cornerRadius);
                m_strokePath.arcTo(rect(l, b - m_cornerRadius * 2, l + m_cornerRadius * 2, b), 180, -90);
                m_strokePath.lineTo(r, b);
                break;
            case INNER:
                // Nothing is rounded.
                setCornerRadii(0);

                // The top and bottom lines will be drawn.
                m_strokePath.moveTo(l, t);
                m_strokePath.lineTo(r, t);
                m_strokePath.moveTo(l, b);
                m_strokePath.lineTo(r, b);
                break;
            case RIGHT:
                // Only the right side is rounded.
                setCornerRadii(0, m_cornerRadius, m_cornerRadius, 0);

                // Mirror of LEFT. The stroke arcs clockwise round the right corners and leaves the
                // left edge open.
                m_strokePath.moveTo(l, t);
                m_strokePath.lineTo(r - m_cornerRadius, t);
                m_strokePath.arcTo(rect(r - m_cornerRadius * 2, t, r, t + m_cornerRadius * 2), 270, 90);
                m_strokePath.lineTo(r, b - m_cornerRadius);
                m_strokePath.arcTo(rect(r - m_cornerRadius * 2, b - m_cornerRadius * 2, r, b), 0, 90);
                m_strokePath.lineTo(l, b);
                break;
            case COMPLETE:
            // Any type not listed above is drawn as a full rounded rectangle.
            default:
                // All corners are rounded and the whole rectangle is drawn.
                setCornerRadii(m_cornerRadius);

                m_strokePath.addRoundRect(rect(l, t, r, b), m_radii, Path.Direction.CW);
        }

        // Also create a path for the tile's background.
        m_backgroundPath.addRoundRect(rect(l, t, r, b), m_radii, Path.Direction.CW);
    }

    public final RectF rect(float left, float top, float right, float bottom) {
        m_rect.left = left;
        m_rect.top = top;
        m_rect.right = right;
        m_rect.bottom = bottom;

        return m_rect;
    }

    public final void setCornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        m_radii[0] = m_radii[1] = topLeft;
        m_radii[2] = m_radii[3] = topRight;
        m_radii[4] = m_radii[5] = bottomRight;
        m_radii[6] = m_radii[7] = bottomLeft;
    }

    public final void setCornerRadii(float radius) {
        setCornerRadii(radius, radius, radius, radius);
    }
}
