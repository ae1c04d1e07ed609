/*
 * Base type for every home list row: subclasses supply name, subtitle, icon and sort keys, while
 * this class holds the first-in-group and first-in-list flags that the index provider sets through
 * package-private setters.
 */
package com.cytefen.android.activity.homenew.home.viewmodel;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.text.CollationKey;

public abstract class NewHomeItem implements INewHomeItem
{
    private boolean m_isFirstInGroup;
    private boolean m_isFirstInList;

    public abstract String getName();

    public abstract String getSecondaryText();

    public abstract boolean isSelected();

    public boolean isFirstInGroup()
    {
        return m_isFirstInGroup;
    }

    public boolean isFirstInList()
    {
        return m_isFirstInList;
    }

    public abstract Drawable getIcon(Context ctx);

    public abstract CollationKey getCollationKey();

    public abstract int getAlphaIndex();

    /**
     * Runs a ResultVisitor through accept and returns what its visit method stored, or null if
     * none stored anything.
     */
    public <T, V extends ResultVisitor<T>> T acceptResult(V visitor)
    {
        return accept(visitor).getResult();
    }

    void setIsFirstInGroup(boolean val)
    {
        m_isFirstInGroup = val;
    }

    void setFirstInList(boolean val)
    {
        m_isFirstInList = val;
    }
}
