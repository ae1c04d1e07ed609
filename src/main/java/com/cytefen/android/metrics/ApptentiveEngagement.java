/*
 * Lists the engagement events the app reports, each paired with the string name sent with it.
 * report hands the constant to the MetricsReporter singleton. Callers therefore write, for
 * example, ApptentiveEngagement.SHEET_OPEN.report() instead of building the event themselves.
 */
package com.cytefen.android.metrics;

public enum ApptentiveEngagement
{
    APP_OPEN("app_opened"),
    APP_FOREGROUND("app_foregrounded"),
    DASHBOARD_OPEN("dashboard_opened"),
    SHEET_OPEN("sheet_opened"),
    SHEET_OPEN_WITH_FILTER("sheet_open_with_filter"),
    OPEN_SHEET_FROM_SEARCH("open_sheet_from_search"),
    OPEN_SHEET_FROM_NOTIFICATION("open_sheet_from_notification"),
    ITEM_SHARED("item_shared"),
    NEW_ATTACHMENT_SAVED("new_attachment_saved"),
    ATTACHMENT_VIEWED("attachment_viewed"),
    REPORT_OPEN("report_opened"),
    OPEN_REPORT_FROM_SEARCH("open_report_from_search"),
    COMMENT_THREAD_VIEWED("comment_thread_viewed"),
    COMMENT_SAVED("comment_saved"),
    SIGHTS_VIEW_TOGGLE("sights_view_toggle"),
    NOTIFICATIONS_TAB_OPENED("notifications_tab_opened"),
    ITEM_FAVORITED("item_favorited"),
    ROW_EDITED("row_edited"),
    IMAGE_ADDED_CELL("image_added_cell"),
    ROW_MOVED("row_moved"),
    /**
     * The constant name and its string differ here; the string is what gets reported.
     */
    SHEET_VIEW_TOGGLED("view_toggled"),
    FORM_OPENED("form_opened"),
    PROOF_VIEWED("proof_viewed");

    public final String m_value;

    ApptentiveEngagement(String value)
    {
        m_value = value;
    }

    public String getValue()
    {
        return m_value;
    }

    public void report()
    {
        MetricsReporter.getInstance().reportApptentiveEvent(this);
    }
}
