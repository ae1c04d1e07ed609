/*
 * Implemented by the objects that attachments can hang off. accept dispatches to the visitor
 * method for the holder's own type and returns the same visitor, so callers can read results from
 * it straight away. The add and delete calls return CallbackFuture handles.
 */
package com.cytefen.android.model;

import com.cytefen.smsheet.async.CallbackFuture;

public interface AttachmentHolder extends Locatable
{
    interface Visitor
    {
        void visit(SheetGrid sheetGrid);

        void visit(CommentThread commentThread);

        void visit(Row row);

        void visit(Comment comment);
    }

    <T extends Visitor> T accept(T visitor);

    Iterable<Attachment> getAllAttachments();

    CallbackFuture<?> addAttachment(String name, UploadStreamProvider streamProvider);

    CallbackFuture<?> addAttachmentLink(String url, String type, String name, String description);

    CallbackFuture<?> deleteAttachment(Attachment attachment);

    // Accessors

    Grid getGrid();

    long getDefiningSheetId();

    // Locatable members

    Locator<? extends AttachmentHolder> getLocator();
}
