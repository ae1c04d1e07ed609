package com.cytefen.android.model;

/**
 * Entities which implement {@code Sendable} interface
 * can be sent by the user.
 */
public interface Sendable extends Locatable
{
    /**
     * Accepts a visitor and calls the {@link Visitor#visit}
     * method of the given visitor implementation.
     */
    <T extends Visitor> T accept(T visitor);

    /**
     * Interface representing visitor pattern for model's
     * sendable objects.
     */
    interface Visitor
    {
        /**
         * Method invoked for <code>SheetItem</code> object
         * which is {@code Sendable} object.
         */
        void visit(SheetItem sheet);

        /**
         * Method invoked for <code>ReportItem</code> object
         * which is {@code Sendable} object.
         */
        void visit(ReportItem report);

        /**
         * Method invoked for <code>Row</code> object
         * which is {@code Sendable} object.
         */
        void visit(Row row);
    }
}
