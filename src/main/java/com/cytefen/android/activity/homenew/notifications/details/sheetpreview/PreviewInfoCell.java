/*
 * A text-less indicator cell that adds a content flag, fixed at construction, on top of the
 * changed-or-blank style choice it inherits.
 */
package com.cytefen.android.activity.homenew.notifications.details.sheetpreview;

import com.cytefen.android.celldisplay.CellFormatter;
import com.cytefen.android.celldisplay.CellStyleManager;

final class PreviewInfoCell extends PreviewIndicatorCell {

    /**
     * Hands back the same visitor it was given, so a caller can read results from it right after
     * dispatch.
     */
    @Override
    public Visitor accept(Visitor visitor) {
        visitor.visit(this);
        return visitor;
    }

    @Override
    public String getText() {
        return "";
    }

    public boolean hasContent() {
        return m_hasContent;
    }

    PreviewInfoCell(CellStyleManager styleManager, CellFormatter formatter, String color, boolean hasContent, boolean isChanged) {
        super(styleManager, formatter, color, isChanged);
        m_hasContent = hasContent;
    }

    private final boolean m_hasContent;
}
