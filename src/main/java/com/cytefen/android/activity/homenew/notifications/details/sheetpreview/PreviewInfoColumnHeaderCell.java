/*
 * The info column's header cell: it always shows empty text, centered horizontally, and dispatches
 * itself to the matching visitor overload.
 */
package com.cytefen.android.activity.homenew.notifications.details.sheetpreview;

import com.cytefen.smsheet.HorizontalAlign;

final class PreviewInfoColumnHeaderCell extends PreviewBaseColumnHeaderCell {

    @Override
    public Visitor accept(Visitor visitor) {
        visitor.visit(this);
        return visitor;
    }

    @Override
    public String getText() {
        return "";
    }

    public HorizontalAlign getHorizontalAlignment() {
        return HorizontalAlign.CENTER;
    }
}
