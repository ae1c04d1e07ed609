package com.cytefen.android.dashboards.view;

import androidx.annotation.NonNull;

import com.cytefen.android.cellview.DisplayData;

/**
 * Accessors for DisplayData properties that are used only by dashboards.
 */
public final class DisplayDataAccessor {

    /**
     * Get the min column unit width for widgets
     */
    public static int getWidgetMinColumnUnitWidth(@NonNull DisplayData displayData){
        return displayData.getWidgetMinColumnUnitWidth();
    }

    /**
     * The column unit width divided by the aspect ratio, rounded up. For example, 150 / 2 gives 75
     * pixels per row unit.
     */
    public static int getRowHeightPixelsPerUnit(@NonNull DisplayData displayData) {
        return (int) Math.ceil(displayData.getWidgetMinColumnUnitWidth() / displayData.widgetAspectRatio);
    }
}
