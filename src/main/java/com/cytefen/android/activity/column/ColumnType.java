/*
 * Lists the column kinds the column editor offers, each tied to a string resource for its label,
 * and maps a sheet column record to one of them. fromColumn reads the record's system type first
 * and looks at its cell type only when the system type is NONE. Some cell types are refined
 * further by the concrete type object or by a record flag. The static helpers decide whether a
 * column may be deleted or retyped; both answers come from one shared rule that combines record
 * flags with two feature switches.
 */
package com.cytefen.android.activity.column;

import android.content.Context;

import com.cytefen.android.R;
import com.cytefen.android.model.OldColumnsEditor;

public enum ColumnType {
    TEXT_NUMBER(R.string.text_number),
    CONTACT_LIST(R.string.contact_list),
    DATE(R.string.date),
    DROPDOWN_LIST(R.string.dropdown_list),
    MULTI_DROPDOWN_LIST(R.string.multi_dropdown_list),
    CHECKBOX(R.string.checkbox),
    SYMBOLS(R.string.symbols),
    AUTO_NUMBER(R.string.auto_number),
    MODIFIED_DATE(R.string.modified_date),
    MODIFIED_BY(R.string.modified_by),
    CREATED_DATE(R.string.created_date),
    CREATED_BY(R.string.created_by),
    ABSTRACT_DATETIME(R.string.datetime),
    /**
     * ABSTRACT_DATETIME and PROJECT_DATE use the same label resource, so they show the same name
     * and differ only in how fromColumn chooses them.
     */
    PROJECT_DATE(R.string.datetime),
    DURATION(R.string.duration),
    PREDECESSOR(R.string.predecessors);

    /**
     * String resource id of the label, resolved per Context by name(Context); the enum's own
     * name() with no arguments still returns the constant name.
     */
    public final int m_name;

    ColumnType(int name) {
        m_name = name;
    }

    public String name(Context context) {
        return context.getString(m_name);
    }

    /**
     * The four project-related kinds are excluded; ColumnTypeView builds its option lists from the
     * rest and shows an excluded kind only when it is the current selection.
     */
    public boolean isUserSelectableType() {
        return this != PREDECESSOR
                && this != DURATION
                && this != PROJECT_DATE
                && this != ABSTRACT_DATETIME;
    }

    /**
     * System types take priority: a column whose system type is MODIFIED_BY maps to MODIFIED_BY
     * whatever its cell type. Any system or cell type without a case here ends at TEXT_NUMBER.
     */
    public static ColumnType fromColumn(OldColumnsEditor.ColumnRecord columnRecord) {
        com.cytefen.smsheet.ColumnType type = columnRecord.getType();
        com.cytefen.smsheet.ColumnType.SystemType systemType = type.getSystemType();
        switch (systemType) {
            case MODIFIED_DATE:
                return MODIFIED_DATE;
            case MODIFIED_BY:
                return MODIFIED_BY;
            case CREATED_DATE:
                return CREATED_DATE;
            case CREATED_BY:
                return CREATED_BY;
            case AUTO_NUMBER:
                return AUTO_NUMBER;
            case NONE:
                com.cytefen.smsheet.ColumnType.CellType cellType = type.getCellType();
                switch (cellType) {
                    case TEXT_NUMBER:
                        return TEXT_NUMBER;
                    case CONTACT_LIST:
                        return CONTACT_LIST;
                    case DATE:
                        return DATE;
                    // A record flagged as a project date stays PROJECT_DATE; any other column with
                    // this cell type is shown as the general date-time kind.
                    case PROJECT_DATE:
                        if (columnRecord.isProjectDate()) {
                            return PROJECT_DATE;
                        }
                        return ABSTRACT_DATETIME;
                    case PROJECT_DURATION:
                        return DURATION;
                    case PROJECT_PREDECESSORS:
                        return PREDECESSOR;
                    case BOOLEAN:
                        // The cast expects a BOOLEAN cell type to be carried by the Boolean
                        // subclass; any other object here throws ClassCastException.
                        com.cytefen.smsheet.ColumnType.Boolean typeBoolean = (com.cytefen.smsheet.ColumnType.Boolean) type;
                        switch (typeBoolean.getType()) {
                            // Star and Flag boolean styles are presented as symbols; every other
                            // boolean style is a plain checkbox.
                            case Star:
                            case Flag:
                                return SYMBOLS;
                            default:
                                return CHECKBOX;
                        }
                    case SYMBOL:
                        return SYMBOLS;
                    case FREE_LIST:
                        com.cytefen.smsheet.ColumnType.FreeList typeFreeList = (com.cytefen.smsheet.ColumnType.FreeList) type;
                        if (typeFreeList.doesAllowMultiple()) {
                            return MULTI_DROPDOWN_LIST;
                        }
                        return DROPDOWN_LIST;
                }
                // Reached only for a cell type with no case above, leaving the switch so the
                // method returns TEXT_NUMBER.
                break;
        }
        return TEXT_NUMBER;
    }

    public static boolean isTypeChangeable(OldColumnsEditor.ColumnRecord columnRecord,
            boolean dependenciesEnabled,
            boolean resourceManagementEnabled
    ) {
        return canDeleteOrChangeTypeOfColumn(columnRecord, dependenciesEnabled, resourceManagementEnabled);
    }

    public static boolean isDeletable(OldColumnsEditor.ColumnRecord columnRecord, boolean dependenciesEnabled, boolean resourceManagementEnabled) {
        return canDeleteOrChangeTypeOfColumn(columnRecord, dependenciesEnabled, resourceManagementEnabled);
    }

    /**
     * Primary and baseline columns are always locked; dependency and resource-management columns
     * are locked only while their feature switch is on. Example: a resource-management column with
     * resourceManagementEnabled false can still be deleted or retyped.
     */
    public static boolean canDeleteOrChangeTypeOfColumn(OldColumnsEditor.ColumnRecord columnRecord,
            boolean dependenciesEnabled,
            boolean resourceManagementEnabled
    ) {
        return !columnRecord.isPrimary()
                && !(dependenciesEnabled && columnRecord.isNonDeletableDependencyColumn())
                && !(resourceManagementEnabled && columnRecord.isResourceManagementColumn())
                && !columnRecord.isBaseline();
    }
}
