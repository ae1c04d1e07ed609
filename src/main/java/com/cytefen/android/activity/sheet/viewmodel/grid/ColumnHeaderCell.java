package com.cytefen.android.activity.sheet.viewmodel.grid;

import com.cytefen.smsheet.ColumnInfo;
import com.cytefen.smsheet.HorizontalAlign;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The model for a column header cell.
 */
public class ColumnHeaderCell extends BaseColumnHeaderCell {
    public final String m_text;

    /**
     * Constructs a model that represents the column header cell.
     *
     * @param columnInfo the column form the docSchema
     */
    public ColumnHeaderCell(@Nonnull ColumnInfo columnInfo) {
        // The title is read once here; later changes to the ColumnInfo do not reach this cell.
        m_text = columnInfo.title;
    }

    @Override
    @Nonnull
    public Visitor accept(@Nonnull Visitor visitor) {
        visitor.visit(this);
        return visitor;
    }

    @Override
    @Nonnull
    public HorizontalAlign getHorizontalAlignment() {
        // Always LEFT, whatever the column itself specifies.
        return HorizontalAlign.LEFT;
    }

    @Override
    @Nullable
    public String getText() {
        return m_text;
    }
}
