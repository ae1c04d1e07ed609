package com.cytefen.android.model;

import com.cytefen.smsheet.async.CallbackFuture;

/**
 * Class implementing sending options.
 */
public abstract class Sender
{
    /**
     * Emails of the users who will be receiving the sent resource.
     */
    public String[] to;

    /**
     * Ids of the groups who will be receiving the sent resource.
     */
    public long[] toGroup;

    /**
     * Subject of the sent email.
     */
    public String subject;

    /**
     * Body of the sent email.
     */
    public String message;

    /**
     * True if the user should also be sent a copy of the email.
     */
    public boolean ccMe;

    /**
     * Sends the resource.
     * @param session Session to be used to send the resource.
     */
    public abstract CallbackFuture<?> send(Session session);

    /**
     * Accepts a visitor and calls the {@link Visitor#visit} method of the given visitor implementation.
     */
    public abstract <T extends Visitor> T accept(T visitor);

    /**
     * Interface for a visitor that implements different logic per sendable resource type.
     */
    public interface Visitor
    {
        /**
         * Visit the row being sent.
         */
        void visit(RowSender row);

        /**
         * Visit the grid being sent.
         */
        void visit(GridSender grid);
    }
}
