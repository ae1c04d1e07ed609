/*
 * Static access point for the alphabetical index listener; the field starts null, so callers get
 * null until it is assigned.
 */
package com.cytefen.android.testing.drawlistener;

public final class CustomViewDrawListenerProvider
{
    private static AlphabeticalIndexDrawListener s_alphabeticalIndexDrawListener;

    public static AlphabeticalIndexDrawListener getAlphabeticalIndexDrawListener()
    {
        return s_alphabeticalIndexDrawListener;
    }
}
