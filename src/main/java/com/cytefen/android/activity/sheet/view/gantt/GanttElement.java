package com.cytefen.android.activity.sheet.view.gantt;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Drawable element for Gantt tasks.
 */
@SuppressWarnings("WeakerAccess")
public abstract class GanttElement {

    public final GanttViewSettings m_settings;

    /** Bounds of the element. */
    public final RectF m_bounds;

    /**
     * Create the task element.
     * @param settings Settings for drawing gantt elements.
     */
    public GanttElement(GanttViewSettings settings) {
        m_settings = settings;
        m_bounds = new RectF();
    }

    public GanttViewSettings getSettings() {
        return m_settings;
    }

    /**
     * Returns the element's own rect, so changes made by the caller move the element.
     */
    public RectF getBounds() {
        return m_bounds;
    }

    public abstract void draw(Canvas canvas);
}
