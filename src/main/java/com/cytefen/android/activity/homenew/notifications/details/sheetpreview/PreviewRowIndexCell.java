/*
 * An indicator cell that shows its row's name as text, or empty text when no row is given. It is
 * always centered and middle-aligned whatever the changed state, while its background still
 * follows the inherited changed or blank style.
 */
package com.cytefen.android.activity.homenew.notifications.details.sheetpreview;

import com.cytefen.android.celldisplay.CellFormatter;
import com.cytefen.android.celldisplay.CellStyleManager;
import com.cytefen.smsheet.HorizontalAlign;
import com.cytefen.smsheet.VerticalAlign;

final class PreviewRowIndexCell extends PreviewIndicatorCell {

    @Override
    public Visitor accept(Visitor visitor) {
        visitor.visit(this);
        return visitor;
    }

    @Override
    public String getText() {
        return m_text;
    }

    /**
     * Overrides the parent's style-based alignment, so even the changed style's alignment is never
     * used for this cell.
     */
    @Override
    public HorizontalAlign getHorizontalAlignment() {
        return HorizontalAlign.CENTER;
    }

    @Override
    public VerticalAlign getVerticalAlignment() {
        return VerticalAlign.MIDDLE;
    }

    PreviewRowIndexCell(PreviewGridRow row, CellStyleManager styleManager, CellFormatter formatter, String color, boolean isChanged) {
        super(styleManager, formatter, color, isChanged);
        // String.valueOf turns whatever getName returns into text; a null row gives an empty
        // string instead.
        m_text = (row != null) ? String.valueOf(row.getName()) : "";
    }

    private final String m_text;
}
