package com.cytefen.android.framework.maintenance;

/**
 * Interface for an event handler in the class EventCenter.
 */
public interface EventHandler {
    /**
     * Receives {@code handle} calls when an event is posted.
     * It is guaranteed to be called in the same order that the events were posted.
     * @param event the posted event
     */
    void handle(Event event);
}
