/*
 * Represents the single row that stands for all workspaces in the navigation list. The constructor
 * converts the label into a collation key and an alphabetical index once. The key's source string
 * doubles as the displayed name, so sorting and display use the same text.
 */
package com.cytefen.android.activity.homenew.home.viewmodel;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.cytefen.android.R;
import com.cytefen.smsheet.IndexedCollator;

import java.text.CollationKey;

/**
 * Implementation of NewHomeItem for the Workspaces grouping item in NewHomeNavigationView.
 */
public final class NewHomeWorkspacesItem extends NewHomeItem {

    private final CollationKey m_collationKey;
    private final int m_alphaIndex;
    private final String m_secondary;

    private boolean m_isSelected;

    NewHomeWorkspacesItem(String label,
                          IndexedCollator collator,
                          String secondary) {
        // The sort key and the index section come from the same collator, which keeps this row
        // consistent with the data rows built with that collator.
        this.m_collationKey = collator.getCollationKey(label);
        this.m_alphaIndex = collator.getIndex(label);
        this.m_secondary = secondary;
    }

    /**
     * If this NewHomeWorkspacesItem is selected, return true.
     */
    @Override
    public boolean isSelected() {
        return m_isSelected;
    }

    @Override
    public String getSecondaryText() {
        return m_secondary;
    }

    @Override
    public String getName() {
        return m_collationKey.getSourceString();
    }

    @Override
    public Drawable getIcon(Context context) {
        return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_home_workspaces, context.getTheme());
    }

    @Override
    public CollationKey getCollationKey() {
        return m_collationKey;
    }

    @Override
    public int getAlphaIndex() {
        return m_alphaIndex;
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public <V extends INewHomeItem.NewHomeItemVisitor> V accept(V visitor) {
        // Returning the visitor lets a caller read results stored on it in the same expression.
        visitor.visit(this);
        return visitor;
    }
}
