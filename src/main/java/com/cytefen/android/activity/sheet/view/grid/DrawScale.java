package com.cytefen.android.activity.sheet.view.grid;

import com.cytefen.android.metrics.MetricsReporter;

/**
 * Draw scale constants and helper functions.
 */
public final class DrawScale
{

    /** Scale for font sizes and dimensions that should be scaled as the main grid */
    public float         m_scaleFactor;

    public DrawScale(float normalScale)
    {
        m_scaleFactor = normalScale;
    }

    /**
     * Apply gridScale to value.
     */
    public float logicalToPhysical(float logicalValue)
    {
        return m_scaleFactor * logicalValue;
    }

    public float getColumnHeaderScale()
    {
        // Follows the grid scale but is capped at getMaxColumnHeaderScale(); at grid scale 3.0 the
        // column header draws at 2.25.
        return Math.min(m_scaleFactor, getMaxColumnHeaderScale());
    }

    public float getGridScale()
    {
        return m_scaleFactor;
    }

    public float getRowHeaderScale()
    {
        // Row headers have a lower cap, so a grid scale of 2.0 still draws them at 1.5.
        return Math.min(m_scaleFactor, getMaxRowHeaderScale());
    }

    public void setScale(float newScale)
    {
        m_scaleFactor = newScale;
        // A zero scale is stored anyway and only reported, so logicalToPhysical then returns 0 for
        // every value. NaN is not reported, because signum(NaN) is NaN and not 0.
        if (Math.signum(m_scaleFactor) == 0)
        {
            MetricsReporter.getInstance().reportException(new Exception("draw scale is zero"), "Invalid draw scale %f", m_scaleFactor);
        }
    }

    /**
     * Maximum scale for column header
     */
    public float getMaxColumnHeaderScale()
    {
        return 2.25f;
    }

    /**
     * Maximum scale for main grid
     */
    public float getMaxGridScale()
    {
        return 4.0f;
    }

    /**
     * Maximum scale for row header
     */
    public float getMaxRowHeaderScale()
    {
        return 1.5f;
    }

    /**
     * Minimum scale for entire grid
     */
    public float getMinScale()
    {
        return 0.25f;
    }
}
