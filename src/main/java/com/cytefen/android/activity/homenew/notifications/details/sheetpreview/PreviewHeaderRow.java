/*
 * A data-less header row that passes heightSum to the PreviewRow constructor, reports level 0, and
 * is never blank.
 */
package com.cytefen.android.activity.homenew.notifications.details.sheetpreview;

/**
 * Header row has no real data.
 */
final class PreviewHeaderRow extends PreviewRow {
    PreviewHeaderRow(int heightSum) {
        super(heightSum);
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public boolean isBlank() {
        return false;
    }
}
