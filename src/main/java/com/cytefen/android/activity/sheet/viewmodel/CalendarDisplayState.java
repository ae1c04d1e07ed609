/*
 * Scroll state for the calendar display, stored under its own fixed key prefix.
 */
package com.cytefen.android.activity.sheet.viewmodel;

/**
 * Calendar display state
 */
public final class CalendarDisplayState extends ScrollState {
    @Override
    public String getKeyPrefix() {
        return "CalendarDisplayState";
    }
}
