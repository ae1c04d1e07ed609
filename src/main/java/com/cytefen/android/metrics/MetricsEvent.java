package com.cytefen.android.metrics;

import java.util.Map;

public abstract class MetricsEvent {
    /**
     * Get the category of this event.
     */
    public abstract String getCategory();

    /**
     * Get the action of this event.
     */
    public abstract String getAction();

    /**
     * Get the label of this event, which may optionally give additional information about the action.
     */
    public abstract String getLabel();

    /**
     * Get the value of this event, a quantity associated with it.
     */
    public abstract Long getValue();

    /**
     * Get the extra properties of this event.
     */
    public abstract Map<String, Object> getProperties();

    /**
     * Report the event.
     */
    public final void report() {
        // This goes through the reporter singleton, so it throws IllegalStateException if
        // MetricsReporter.createInstance() has not run yet.
        MetricsReporter.getInstance().reportEvent(this);
    }
}
