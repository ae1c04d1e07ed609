package com.cytefen.android.activity.homenew.notifications.details.sheetpreview;

import com.cytefen.android.text.TextWrapper;

/**
 * Cell measurement methods dependant on the cell's coordinates
 */
interface CellDrawMeasure {
    /**
     * Detects where an url was clicked
     *
     * @param x				hit location x
     * @param y				hit location y
     * @return 				the URL index
     */
    int findUrlAt(
            float x,
            float y,
            DrawScale scale,
            PreviewRow cellRow,
            PreviewColumn cellColumn,
            PreviewMainGridCell cell,
            TextWrapper wrappedText,
            boolean inverted,
            float cellLeft,
            float cellTop,
            float cellRight,
            float cellBottom
    );
}
