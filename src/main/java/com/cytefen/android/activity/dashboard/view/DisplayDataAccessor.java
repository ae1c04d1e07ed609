package com.cytefen.android.activity.dashboard.view;

/**
 * A class to provide access to package protected members in {@link DisplayData}.
 */
public final class DisplayDataAccessor {

    public static int getWidgetMinColumnUnitWidth(DisplayData displayData) {
        return displayData.getWidgetMinColumnUnitWidth();
    }

    public static int getRowHeightPixelsPerUnit(DisplayData displayData) {
        // Row height per unit is the minimum column width divided by the aspect ratio, rounded up.
        // A width of 78 with a ratio of 1.0 gives 78.
        return (int)Math.ceil((double)(displayData.getWidgetMinColumnUnitWidth()) / displayData.widgetAspectRatio);
    }

}
