/*
 * Wraps a notification target whose sheet is the target's parent object, so the sheet id and name
 * come from the parent fields.
 */
package com.cytefen.android.model.notifications;

public final class SingleRowTargetWrapper extends RequestTargetWrapper {

    public SingleRowTargetWrapper(NotificationTarget target) {
        super(target);
    }

    @Override
    public long getSheetId() {
        return m_target.getParentObjectId();
    }

    @Override
    public String getSheetName() {
        return m_target.getParentObjectName();
    }
}
