/*
 * Stores wrapped text as a mutable run list; from() casts back and throws for any other
 * WrappedText implementation.
 */
package com.cytefen.android.text;

import java.util.ArrayList;

/**
 * Run-based wrapped text implementation.
 *
 */
public final class RunList extends ArrayList<Run> implements WrappedText
{
    public RunList()
    {
        super();
    }

    public RunList( int initialCapacity )
    {
        super( initialCapacity );
    }

    public static RunList from( WrappedText text )
    {
        return (RunList) text;
    }
}
