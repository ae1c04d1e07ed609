/*
 * Declares the callbacks a grid uses to drive its floating status messages, together with the
 * GridMessage values passed to them.
 */
package com.cytefen.android.activity.sheet;

public interface OnMessageChangeListener
{
    /**
     * One enum serves every callback, so an implementation may act on a value in one method and
     * ignore it in another.
     */
    enum GridMessage
    {
        CANNOT_BE_MODIFIED,
        CANNOT_BE_MODIFIED_FORMULA,
        CANNOT_BE_MODIFIED_BASELINE,
        CHANGES_REVERTED,
        COLUMN_HIDDEN,
        COLUMN_UNHIDDEN,
        DELETING_ROW,
        HIDING_CRITICAL_PATH,
        INDENTING_ROW,
        LOCKED,
        LOCKED_COLUMN,
        MOVING_ROW,
        NO_GRID_CONTENT,
        NO_MESSAGE,
        OUTDENTING_ROW,
        RESIZED_COLUMN,
        ROW_ADDED,
        SAVED,
        SAVING,
        SHOWING_CRITICAL_PATH,
        SORTED,
        SORTING,
        SYSTEM_GENERATED,
        UNLOCKED,
        COMMENT_ONLY,
        VIEW_ONLY
    }
    void setDefaultMessage(GridMessage gridMessage);

    void showActiveMessage(GridMessage gridMessage);

    void showActiveMessageWithTimeout(GridMessage gridMessage);

    /**
     * dismissActiveMessage dismisses the currently shown active message.
     */
    void dismissActiveMessage();

    /**
     * dismissActiveMessageImmediately dismisses the currently shown active message immediately.
     */
    void dismissActiveMessageImmediately();
}
