/*
 * Holds the paints used for wrapped text. It borrows the plain, link and avatar paints from
 * caller-supplied object pools and gives them back in clear(). init() always clears first, so
 * re-initialising returns the previous paints before allocating new ones. A plain-text pool is
 * required, while link and avatar paints are optional and fall back to the plain paint when
 * absent. The token paint is only referenced, never pooled.
 */
package com.cytefen.android.text;

import android.graphics.Paint;

import com.cytefen.android.util.ObjectPool;
import com.cytefen.android.util.SizedTextPaint;

/**
 * A style used to produce elements of the {@link WrappedText} class.
 * <p/>
 * The style allocates its paints from object pools and returns them on {@link #clear()}.
 *
 */
public class PooledWrappedTextStyle implements WrappedTextStyle
{
    /**
     * Each pool is remembered so that clear() can return the paint to where it came from.
     */
    public ObjectPool<SizedTextPaint> m_plainTextPaintPool;
    public ObjectPool<SizedTextPaint> m_linkTextPaintPool;
    public ObjectPool<SizedTextPaint> m_avatarTextPaintPool;
    /**
     * Each paint is nulled after it is freed, so a second clear() does not free it again.
     */
    public SizedTextPaint m_plainTextPaint;
    public SizedTextPaint m_linkTextPaint;
    public SizedTextPaint m_avatarTextPaint;
    public float m_avatarCircleDiameter;
    public Paint m_tokenPaint;

    /**
     * Short form with no avatar paint and no token paint.
     */
    public final void init( float textSize, ObjectPool<SizedTextPaint> plainTextPool, ObjectPool<SizedTextPaint> linkTextPool )
    {
        init( textSize, plainTextPool, linkTextPool, 0, false, null, null );
    }

    public final void init( float textSize, ObjectPool<SizedTextPaint> plainTextPool,
                         ObjectPool<SizedTextPaint> linkTextPool,
                         float avatarTextSize, boolean avatarHasImage,
                         ObjectPool<SizedTextPaint> avatarTextPool )
    {
        init(textSize, plainTextPool, linkTextPool, avatarTextSize, avatarHasImage, avatarTextPool, null);
    }

    public final void init( float textSize, ObjectPool<SizedTextPaint> plainTextPool,
                         ObjectPool<SizedTextPaint> linkTextPool,
                         float avatarTextSize, boolean avatarHasImage,
                         ObjectPool<SizedTextPaint> avatarTextPool,
                         Paint tokenPaint )
    {
        // Returns any paints from an earlier init before taking new ones.
        clear();

        m_plainTextPaintPool = plainTextPool;
        m_plainTextPaint = m_plainTextPaintPool.alloc();
        m_plainTextPaint.setTextSize( textSize );

        if ( linkTextPool != null )
        {
            m_linkTextPaintPool = linkTextPool;
            m_linkTextPaint = m_linkTextPaintPool.alloc();
            m_linkTextPaint.setTextSize( textSize );
        }

        if ( avatarTextPool != null )
        {
            m_avatarTextPaintPool = avatarTextPool;
            m_avatarTextPaint = m_avatarTextPaintPool.alloc();
            m_avatarTextPaint.setTextSize( avatarTextSize );
            // The diameter stays 0 when no avatar pool is given.
            m_avatarCircleDiameter = WrappedTextStyle.calculateAvatarCircleDiameter( m_avatarTextPaint, avatarHasImage );
        }

        if (tokenPaint != null)
        {
            // Kept by reference only; clear() drops it without returning it anywhere.
            m_tokenPaint = tokenPaint;
        }
    }

    public void clear()
    {
        if ( m_plainTextPaintPool != null && m_plainTextPaint != null )
        {
            m_plainTextPaintPool.free( m_plainTextPaint );
        }
        m_plainTextPaint = null;

        if ( m_linkTextPaintPool != null && m_linkTextPaint != null )
        {
            m_linkTextPaintPool.free( m_linkTextPaint );
        }
        m_linkTextPaint = null;

        if ( m_avatarTextPaintPool != null && m_avatarTextPaint != null )
        {
            m_avatarTextPaintPool.free( m_avatarTextPaint );
        }
        m_avatarTextPaint = null;
        m_avatarCircleDiameter = 0F;

        m_tokenPaint = null;
    }

    @Override
    public final SizedTextPaint plainTextPaint()
    {
        return m_plainTextPaint;
    }

    @Override
    public final SizedTextPaint linkTextPaint()
    {
        // Falls back to the plain paint when init got no link pool.
        return ( m_linkTextPaint != null ) ? m_linkTextPaint : m_plainTextPaint;
    }

    @Override
    public final SizedTextPaint avatarTextPaint()
    {
        // Falls back to the plain paint when init got no avatar pool.
        return ( m_avatarTextPaint != null ) ? m_avatarTextPaint : m_plainTextPaint;
    }

    @Override
    public float avatarCircleDiameter()
    {
        return m_avatarCircleDiameter;
    }

    @Override
    public Paint tokenPaint() { return m_tokenPaint; }

    @Override
    public double getTokenImageVerticalLineGapPercentage()
    {
        return 0.73;
    }
}
