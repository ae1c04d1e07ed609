/*
 * Holds a fixed pair of source and destination navigation transition modes, and isEqual tests
 * whether a given pair matches it, using Objects.equals so that two nulls count as equal.
 */
package com.cytefen.android.activity.homenew.home.view;

import java.util.Objects;

public class Transition
{
    private final NewHomeNavigationView.TransitionMode m_src;
    private final NewHomeNavigationView.TransitionMode m_dest;

    public boolean isEqual(NewHomeNavigationView.TransitionMode src, NewHomeNavigationView.TransitionMode dest)
    {
        return Objects.equals(src, m_src) && Objects.equals(dest, m_dest);
    }

    public Transition(NewHomeNavigationView.TransitionMode src, NewHomeNavigationView.TransitionMode dest)
    {
        m_src = src;
        m_dest = dest;
    }
}
