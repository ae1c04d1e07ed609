package com.cytefen.smsheet;

/**
 * Marker type for per-row data passed to SheetUpdater.setRowUserData.
 */
public interface UserData {
    // intentionally empty
}
