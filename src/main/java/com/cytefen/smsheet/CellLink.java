/*
 * Mutable description of a link between cells: a status, the target sheet, row and column IDs, and
 * the sheet name. It is filled from native integers through setData.
 */
package com.cytefen.smsheet;

public final class CellLink {
    public enum Status {
        Good,
        Broken,
        Inaccessible,
        NotShared,
        Blocked,
        Circular,
        Invalid,
        Disabled;

        /**
         * Caches values() once, because each values() call returns a new array copy.
         */
        public static final Status[] values = values();
    }

    public Status status;
    public long sheetId;
    public long rowId;
    public long columnId;
    public String sheetName;

    public void setData(int status, long sheetId, long rowId, long columnId, String sheetName) {
        // The native status code indexes the cached array, so 1 gives Broken and 7 gives Disabled.
        // A code outside 0 to 7 throws ArrayIndexOutOfBoundsException.
        this.status = Status.values[status];
        this.sheetId = sheetId;
        this.rowId = rowId;
        this.columnId = columnId;
        this.sheetName = sheetName;
    }
}
