package com.cytefen.android.activity.homenew.notifications.details.sheetpreview;

import com.cytefen.smsheet.VerticalAlign;

/**
 * 基础列标题单元格
 * <p/>
 * Base column header that is either a regular column header or a placeholder for a "special" column
 */
abstract class PreviewBaseColumnHeaderCell extends PreviewCell {
    /**
     * Final, so every header cell, regular or special, is vertically centered.
     */
    public final VerticalAlign getVerticalAlignment() {
        return VerticalAlign.MIDDLE;
    }
}
