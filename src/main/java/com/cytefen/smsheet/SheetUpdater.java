/*
 * Wraps a native sheet updater built over a Sheet. Reads of row and column ids, indices and sizes,
 * and every cell and row edit, are native calls on the handle given to NativeObject. The Java side
 * keeps two things: the sheet's lock, and the write-lock holder passed to start. Because start
 * stores that holder, commit can hand the same holder back to native code.
 */
package com.cytefen.smsheet;

import java.io.IOException;

public final class SheetUpdater extends NativeObject implements SheetLocator {

    private static native long constructor(final Sheet sheet);

    /**
     * The native constructor builds the handle from the sheet, and the sheet's lock is then kept
     * in m_lock for callers.
     */
    public SheetUpdater(final Sheet sheet) {
        super(constructor(sheet));
        m_lock = sheet.getLock();
    }

    @Override
    public native void destroy();

    public void start() {
        doStart(null);
    }

    /**
     * The holder is recorded only after doStart returns, so if doStart throws, nothing is kept for
     * commit.
     */
    public void start(final SheetLock.WriteLockHolder holder) {
        doStart(holder);
        m_originalLockHolder = holder;
    }

    /**
     * Passes the holder recorded by start(holder), or null after the no-argument start. It then
     * clears the holder, so a later commit with no new start(holder) passes null.
     */
    public void commit() {
        doCommit(m_originalLockHolder);
        m_originalLockHolder = null;
    }

    public native long getPrimaryColumnId();

    public native long columnIdByIndex(final int index);

    public native long rowIdByIndex(final int index);

    public native int getHeight();

    public native int getWidth();

    public native int findColumnById(final long id);

    public native int findColumnById(final long id, final long sheetIdedString);

    public native int findColumnByName(final String name);

    public native int findColumnByTag(final int tag);

    private native int findColumnBySystemType(final int isSystemColumn);

    @Override
    public native int findRowById(final long id);

    public native void assignRowId(final int rowIndex, final long id);

    public native ChangeDescriptor getChanges();

    /**
     * Takes the column index before the row index, the reverse of the other cell setters here.
     */
    public native void setValue(final int colIndex, final int rowIndex, final Value value);

    public native void setHyperlink(final int rowIndex, final int colIndex, final Hyperlink hyperlink);

    public native void setCellLinks(final int rowIndex, final int colIndex, final CellLinks cellLinks);

    public native void setPseudoFormula(final int rowIndex, final int colIndex, final String decoration, final Value value);

    public native void setFormula(final int rowIndex, final int colIndex, final String formula);

    public native void setFormat(final int rowIndex, final int colIndex, final String format);

    public native void setCondFormat(final int rowIndex, final int colIndex, final String format);

    public native void setRowUserData(final int rowIndex, final UserData userData);

    public native void setRowCounts(final int rowIndex, final int directCount, final int discreteCount);

    public native void updateRow(final int rowIndex, final int updateMask, final String id, final String parentId);

    public native void updateRow(final int rowIndex, final StructuredObject changes, final long selectRootToken) throws IOException;

    private native void doStart(final SheetLock.WriteLockHolder holder);

    private native void doCommit(final SheetLock.WriteLockHolder holder);

    private SheetLock.WriteLockHolder m_originalLockHolder;

    public final SheetLock m_lock;
}
