package com.cytefen.android.model;

import androidx.annotation.Nullable;

/**
 * A dashboard's layout: Mobile (one column of widgets) or Desktop (the server's layout). Mode ids
 * start at 1, so the 0 a missing Bundle entry gives means "no mode saved".
 */
public enum ViewMode {
    Mobile(2131822169),
    Desktop(2131822168);

    ViewMode(int contentDescription) {
    }

    public int getModeId() {
        return ordinal() + 1; // +1 for 1-based indices
    }

    /**
     * Any id other than 1 or 2 (including 0) gives null, and callers must handle that.
     */
    @Nullable
    public static ViewMode getMode(int modeId) {
        if (modeId == Mobile.getModeId()) {
            return Mobile;
        }

        if (modeId == Desktop.getModeId()) {
            return Desktop;
        }

        return null;
    }

    /**
     * One entry of the dashboard layout priorities of the account's settings: a mode's name, in any
     * case, or its id; null for anything else.
     */
    @Nullable
    public static ViewMode getMode(String mode) {
        for (ViewMode viewMode : values()) {
            if (viewMode.name().equalsIgnoreCase(mode) || String.valueOf(viewMode.getModeId()).equals(mode)) {
                return viewMode;
            }
        }
        return null;
    }
}
