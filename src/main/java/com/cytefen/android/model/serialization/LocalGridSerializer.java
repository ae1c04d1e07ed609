/*
 * Declares only the "local_grids" table name, its id primary key and its column names. Nothing
 * here reads or writes these columns.
 */
package com.cytefen.android.model.serialization;

/**
 * Represents the local grid table
 */
public final class LocalGridSerializer {

    public static final DbOperations.TableDescriptor TABLE_DESCRIPTOR = new DbOperations.TableDescriptor() {
        @Override
        public String getTable() {
            return "local_grids";
        }

        @Override
        public String[] getPrimaryKeyColumns() {
            return new String[] {
                    Column.id.name()
            };
        }
    };

    /**
     * Each constant's name() is used as the column name, so renaming a constant renames the
     * column.
     */
    public enum Column {

        id,
        type,

        lastViewMode,
        lastMobileViewFieldsToDisplay,
        activeFilterId,

        lastCardIsInCompactMode,
        lastCardLevel,
        lastCardPivotColumnId,
        lastCardCalculatedValueColumnId,
        lastCardCalculatedValueFunction,
    }
}
