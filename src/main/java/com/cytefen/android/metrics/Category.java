/*
 * Metric categories, each mapped to the lowercase string returned by getValue for reporting; every
 * constant's string matches its name in lowercase.
 */
package com.cytefen.android.metrics;

public enum Category
{
    UI_ACTION("ui_action"),
    LOAD_TIMING("load_timing"),
    LOAD_TIMING_NORMALIZED("load_timing_normalized"),
    LIST_ACTION_VIEW_TIMING("list_action_view_timing"),
    FORM_SUBMIT_TIMING("form_submit_timing"),
    PUSH_NOTIFICATION_CONVERSATION_TIMING("push_notification_conversation_timing");
    public final String m_value;

    Category(String value)
    {
        m_value = value;
    }

    public String getValue()
    {
        return m_value;
    }
}
