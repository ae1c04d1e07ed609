/*
 * Java wrapper for a native list of changes. enumerateChanges hands each change to a
 * ChangeEnumerator as a column change or a row change. Each change wraps its own native address
 * and maps a native integer type to an enum through a cached values array. A row change can also
 * pass each modified cell's column ID to a CellEnumerator. Both change kinds are Closeable,
 * through Change.
 */
package com.cytefen.smsheet;

import java.io.Closeable;

public final class Changelist extends NativeObject {
    public interface Change extends Closeable {
    }

    public static final class ColumnChange extends NativeObject implements Change {
        public enum Type {
            Modified;

            /**
             * Column changes have only one type, so the only native code this array accepts is 0.
             * Any other code throws ArrayIndexOutOfBoundsException in getChangeType.
             */
            public static final Type[] values = values();
        }

        /**
         * The constructor is private, so Java code outside this class cannot create column
         * changes.
         */
        private ColumnChange(long address) {
            super(address);
        }

        @Override
        public native void destroy();

        public native long getColumnId();

        public Type getChangeType() {
            // The native int indexes the cached array, so the enum order must match the native
            // codes.
            return Type.values[this.doGetChangeType()];
        }

        private native int doGetChangeType();

        public native StructuredObject getChangeJson();
    }

    public interface ChangeEnumerator {
        boolean examine(Change change);
    }

    public static final class RowChange extends NativeObject implements Change {
        public interface CellEnumerator {
            boolean examine(long columnId, boolean modified);
        }

        public enum Type {
            Added,
            Modified,
            Deleted;

            /**
             * Native row change codes map by position: 0 is Added, 1 is Modified and 2 is Deleted.
             */
            public static final Type[] values = values();
        }

        @Override
        public native void destroy();

        public native long getRowId();

        public Type getChangeType() {
            return Type.values[this.doGetChangeType()];
        }

        private native int doGetChangeType();

        public native StructuredObject getChangeJson();

        public native void enumerateModifiedCells(CellEnumerator enumerator);

        /**
         * Private like the column change constructor, so Java code outside Changelist cannot build
         * row changes.
         */
        private RowChange(long address) {
            super(address);
        }
    }

    public Changelist() {
        super(Changelist.construct());
    }

    private static native long construct();

    @Override
    public native void destroy();

    public native void enumerateChanges(ChangeEnumerator enumerator);
}
