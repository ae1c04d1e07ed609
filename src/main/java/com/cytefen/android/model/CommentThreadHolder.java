package com.cytefen.android.model;

import com.cytefen.smsheet.async.CallbackFuture;

/**
 * Something comment threads attach to. The Visitor below lists the two holder kinds, SheetGrid and
 * Row, which the instanceof checks in Comment and CommentThread also rely on.
 */
public interface CommentThreadHolder extends Locatable {
    Locator<? extends CommentThreadHolder> getLocator();
    Grid getGrid();
    long getDefiningSheetId();
    long getHolderId();
    CallbackFuture<CommentThread> addCommentThread(String text);
    CallbackFuture<CommentThread> editComment(String text, Comment commentToEdit);
    String getWorkAppsContextToken();

    /**
     * Can a comment thread be added to (commented on) on this holder?
     * Whether a given user may comment also depends on their access level,
     * which is checked separately.
     *
     * @return whether a comment can be added/edited on this holder
     */
    boolean isCommentHolderEditable();
    CallbackFuture<?> removeCommentThread(CommentThread commentThread);

    <T extends Visitor> T accept(T visitor);

    interface Visitor {
        void visit(SheetGrid sheetGrid);
        void visit(Row row);
    }
}
