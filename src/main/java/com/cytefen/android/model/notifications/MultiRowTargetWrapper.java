/*
 * Adapts a target whose object type is "sheet": the target object is the sheet itself, so its own
 * id and name are returned unchanged.
 */
package com.cytefen.android.model.notifications;

/**
 * Wrapper class for multi-row notification targets.
 */
public final class MultiRowTargetWrapper extends RequestTargetWrapper {
    public MultiRowTargetWrapper(NotificationTarget target) {
        super(target);
    }

    @Override
    public long getSheetId() {
        return m_target.getObjectId();
    }

    @Override
    public String getSheetName() {
        return m_target.getObjectName();
    }
}
