package com.cytefen.android.activity.sheet.viewmodel.gantt;

import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

/**
 * Represents a simple task with a clearly-defined start and end.
 */
final public class SingleTask extends TrueTask
{
    @ColorInt
    public final int m_color;
    /**
     * Any int is a valid color, so this flag is what tells an explicit bar color from a default
     * one.
     */
    public final boolean m_colorSet;

    @ColorInt
    public int m_greyedOutColor;

    @ColorInt
    public int getBarColor()
    {
        return m_color;
    }

    public boolean hasBarColor()
    {
        return m_colorSet;
    }

    @ColorInt
    public int getGreyedOutBarColor()
    {
        return m_greyedOutColor;
    }

    /**
    * Set the color of the task's bar when greyed out.
    *
    * @param color  The color of the task bar when greyed out (0xAARRGGBB);
    *               0x00000000 for no color.
    */
    public void setGreyedOutBarColor( @ColorInt int color )
    {
        m_greyedOutColor = color;
    }

    public boolean hasGreyedOutBarColor()
    {
        // Transparent (0) means no greyed-out color, so a fully transparent value can't be set as
        // a real one.
        return ( m_greyedOutColor != Color.TRANSPARENT );
    }

    public SingleTask( @NonNull String name
                     , @NonNull ProjectTimeCoordinate start
                     , @NonNull ProjectTimeCoordinate end
                     , @NonNull String label
                     , float percentComplete
                     , @ColorInt int barColorInt
                     , boolean barColorSet
                     , boolean isOnCriticalPath )
    {
        super( name, start, end, label, percentComplete, isOnCriticalPath );
        m_color = barColorInt;
        m_colorSet = barColorSet;
        // No greyed-out color until setGreyedOutBarColor is called.
        m_greyedOutColor = Color.TRANSPARENT;
    }

    @Override
    public <T extends Visitor> T accept( T visitor )
    {
        visitor.visit( this );
        return visitor;
    }
}
