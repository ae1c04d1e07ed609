/*
 * A column header cell holding the column title, copied from ColumnInfo when it is built. It is
 * always left-aligned, with middle vertical alignment from its base class.
 */
package com.cytefen.android.activity.homenew.notifications.details.sheetpreview;

import com.cytefen.smsheet.ColumnInfo;
import com.cytefen.smsheet.HorizontalAlign;

/**
 *  列标题单元格
 * Column header
 */
final class PreviewColumnHeaderCell extends PreviewBaseColumnHeaderCell {

    private final String m_text;

    @Override
    public <T extends Visitor> T accept(T visitor) {
        // Dispatches to the PreviewColumnHeaderCell overload, then hands back the same visitor.
        visitor.visit(this);
        return visitor;
    }

    public HorizontalAlign getHorizontalAlignment() {
        return HorizontalAlign.LEFT;
    }

    @Override
    public String getText() {
        return m_text;
    }

    PreviewColumnHeaderCell(ColumnInfo columnInfo) {
        m_text = columnInfo.title;
    }
}
