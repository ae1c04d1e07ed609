package com.cytefen.android.activity.sheet.viewmodel.gantt;

/**
 * Highlight state of a task bar; TrueTask starts at NORMAL.
 */
public enum Selection
{
    GREYED
    , NORMAL                        // Default state
    , HIGHLIGHTED_SOURCE            // Source of the selected task's dependency
    , HIGHLIGHTED_FOCUS             // Selected task
    , HIGHLIGHTED_DESTINATION       // Destination of the selected task's dependency
    , HIGHLIGHTED_CRITICAL_PATH
}
