/*
 * Converts between fractional day numbers and physical x, and reports one day's width.
 */
package com.cytefen.android.activity.sheet.view.timeline;

/**
 * Generic scale interface
 */
public interface TimelineScale
{
    float getPhysicalDayWidth();
    float getDateForPhysicalX(float x);
    float getPhysicalXForDate(float date);
}
