/*
 * Lists the kinds of empty screen a home list can show, as a closed set of classes with a
 * double-dispatch visitor. Each class's accept calls the Visitor overload for its own type and
 * returns the same visitor. A caller can therefore build a visitor that records a result, run it
 * and read the result in one expression.
 */
package com.cytefen.android.activity.homenew.home.viewmodel;

public interface EmptyState
{
    <V extends Visitor> V accept(V visitor);

    public static interface Visitor
    {
        void visit(EmptyWorkspace state);

        void visit(EmptyFilteredOut state);

        void visit(EmptyHome state);

        void visit(EmptyFolder state);

        void visit(EmptyFavorites state);

        void visit(EmptyRecents state);
    }

    public static class EmptyWorkspace implements EmptyState
    {
        @Override
        public <V extends Visitor> V accept(V visitor)
        {
            // Overload resolution on the static type of this picks the matching visit method. A
            // new state class needs its own overload in Visitor and its own accept override, or
            // dispatch cannot reach it.
            visitor.visit(this);
            return visitor;
        }
    }

    public static class EmptyFilteredOut implements EmptyState
    {
        @Override
        public <V extends Visitor> V accept(V visitor)
        {
            visitor.visit(this);
            return visitor;
        }
    }

    public static class EmptyHome implements EmptyState
    {
        @Override
        public <V extends Visitor> V accept(V visitor)
        {
            visitor.visit(this);
            return visitor;
        }
    }

    public static class EmptyFolder implements EmptyState
    {
        @Override
        public <V extends Visitor> V accept(V visitor)
        {
            visitor.visit(this);
            return visitor;
        }
    }

    public static class EmptyFavorites implements EmptyState
    {
        @Override
        public <V extends Visitor> V accept(V visitor)
        {
            visitor.visit(this);
            return visitor;
        }
    }

    public static class EmptyRecents implements EmptyState
    {
        @Override
        public <V extends Visitor> V accept(V visitor)
        {
            visitor.visit(this);
            return visitor;
        }
    }
}
