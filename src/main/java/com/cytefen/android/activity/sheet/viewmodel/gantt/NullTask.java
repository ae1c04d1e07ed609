/*
 * A row that has only a message to show; it holds no times, so shifting it does nothing.
 */
package com.cytefen.android.activity.sheet.viewmodel.gantt;

import androidx.annotation.NonNull;

public final class NullTask extends Task
{
    public final String m_text;

    public NullTask( @NonNull String text )
    {
        m_text = text;
    }

    @Override
    public <T extends Visitor> T accept( T visitor )
    {
        visitor.visit( this );
        return visitor;
    }

    @NonNull
    public String getText()
    {
        return m_text;
    }

    @Override
    public void shift( int rows )
    {
        // Do nothing
    }
}
