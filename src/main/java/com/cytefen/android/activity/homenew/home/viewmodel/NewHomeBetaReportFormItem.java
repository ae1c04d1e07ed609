/*
 * A fixed home row for sharing beta feedback: its name, collation key and letter index all come
 * from one constant label run through the collator, and its icon is a bug drawable.
 */
package com.cytefen.android.activity.homenew.home.viewmodel;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.cytefen.android.R;
import com.cytefen.smsheet.IndexedCollator;

import java.text.CollationKey;

public final class NewHomeBetaReportFormItem extends NewHomeItem
{

    private final CollationKey m_collationKey;
    private final int m_alphaIndex;
    /**
     * Nothing here sets this flag, so isSelected stays false; setSelectedItem accepts only
     * NewHomeDataItem.
     */
    private boolean m_isSelected;

    NewHomeBetaReportFormItem(IndexedCollator collator)
    {
        m_collationKey = collator.getCollationKey("Share beta feedback");
        m_alphaIndex = collator.getIndex("Share beta feedback");
    }

    @Override
    public boolean isSelected()
    {
        return m_isSelected;
    }

    @Override
    public String getSecondaryText()
    {
        return null;
    }

    @Override
    public String getName()
    {
        return m_collationKey.getSourceString();
    }

    @Override
    public Drawable getIcon(Context ctx)
    {
        return ctx.getDrawable(R.drawable.ic_menu_bug);
    }

    @Override
    public CollationKey getCollationKey()
    {
        return m_collationKey;
    }

    @Override
    public int getAlphaIndex()
    {
        return m_alphaIndex;
    }

    @Override
    public String toString()
    {
        return getName();
    }

    /**
     * Dispatches to visit(NewHomeBetaReportFormItem), which the index provider maps to group -1
     * and symbol slot -1.
     */
    @Override
    public <V extends NewHomeItemVisitor> V accept(V visitor)
    {
        visitor.visit(this);
        return visitor;
    }

}
