/*
 * Gives content classes a sheet id and name whether the target is a whole sheet or a single row.
 */
package com.cytefen.android.model.notifications;

import java.io.IOException;

/**
 * Wrapper class for the various notification target types.
 */
public abstract class RequestTargetWrapper {
    public final NotificationTarget m_target;

    public RequestTargetWrapper(NotificationTarget target) {
        m_target = target;
    }

    public abstract long getSheetId();
    public abstract String getSheetName();

    /**
     * Chooses the subclass from the object type, matched case-sensitively: "sheet" maps to
     * MultiRowTargetWrapper, "row" maps to SingleRowTargetWrapper, and a null or any other type
     * throws IOException, which fails the caller's construction.
     */
    public static RequestTargetWrapper create(NotificationTarget target) throws IOException {
        String targetType = target.getObjectType();
        if (targetType == null) {
            throw new IOException("missing object type");
        }
        switch (targetType) {
            case "sheet":
                return new MultiRowTargetWrapper(target);
            case "row":
                return new SingleRowTargetWrapper(target);
            default:
                throw new IOException("invalid target type " + targetType);
        }
    }
}
