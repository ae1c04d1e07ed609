/*
 * Static lookup for the draw listeners of each sheet view: tiled drawing, grid, Gantt, dashboard,
 * calendar and change preview. Each getter returns its field as it is. Every field starts null, so
 * any drawing path must check the result for null before calling it, because nothing here assigns
 * the fields.
 */
package com.cytefen.android.testing.drawlistener;

public final class SheetDrawListenerProvider
{
    private static TiledDrawViewListener s_tiledDrawViewListeners;
    private static GridSheetDrawListener s_gridDrawListener;
    private static GanttSheetDrawListener s_ganttDrawListener;
    private static DashboardDrawListener s_dashboardDrawListener;
    private static CalendarDrawListener s_calendarDrawListener;

    private static SheetChangePreviewDrawListener s_previewDrawListener;

    public static TiledDrawViewListener getTiledDrawViewListeners()
    {
        return s_tiledDrawViewListeners;
    }

    public static GridSheetDrawListener getGridDrawListener()
    {
        return s_gridDrawListener;
    }

    public static GanttSheetDrawListener getGanttDrawListener()
    {
        return s_ganttDrawListener;
    }

    public static DashboardDrawListener getDashboardDrawListener()
    {
        return s_dashboardDrawListener;
    }

    public static CalendarDrawListener getCalendarDrawListener()
    {
        return s_calendarDrawListener;
    }

    public static SheetChangePreviewDrawListener getPreviewDrawListener()
    {
        return s_previewDrawListener;
    }
}
