package com.cytefen.android.model;

/**
 * Represents a "searchable" item.
 */
public interface Searchable extends Locatable {

    /**
     * Each visitable type has its own overload, so adding a type means extending every visitor.
     */
    public interface Visitor {
        void visit(Home home);

        void visit(Sheet sheet);

        void visit(SheetGrid sheetGrid);
    }

    /**
     * get a Search-specific representation of this item.
     */
    Search createSearch();

    <T extends Searchable.Visitor> T accept(T visitor);
}
