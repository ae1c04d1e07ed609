package com.cytefen.android.model.events;

/**
 * Interface used for sending messages between immediate app components
 */

public interface EventHandler {
    /**
     * Receives one event; its keys and value types are agreed between sender and handler.
     */
    void handle(Event e);
}
