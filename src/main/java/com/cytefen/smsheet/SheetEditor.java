/*
 * Edits a sheet through a native editor inside a session opened by start and ended by either
 * commit or revert. The lock holder from start is kept, handed to whichever of doCommit or
 * doRevert ends the session, and then cleared. Edits address rows and columns by index.
 */
package com.cytefen.smsheet;

public final class SheetEditor extends NativeObject
{
  public void start(SheetLock.UpdateLockHolder lock)
  {
    doStart(lock);
    m_originalLockHolder = lock;
  }

  public native void setColumnWidth(int columnIndex, int width);

  public native void setInput(int rowIndex, int columnIndex, InputParser.Result result);

  public native void lockColumn(int columnIndex, boolean locked);

  public native void hideColumn(int columnIndex, boolean hidden);

  public enum RowInsertPolicy
  {
    SiblingAbove (0),
    SiblingBelow (1),
    /**
     * VisualAbove has the same id, 0, as SiblingAbove, so insertRow sends the same number for
     * both.
     */
    VisualAbove  (0),
    VisualBelow  (2),
    VisualAdd    (3),
    AddChild     (4);

    public final int m_id;

    RowInsertPolicy(int id)
    {
      m_id = id;
    }

    public int id()
    {
      return m_id;
    }
  }

  public int insertRow(RowInsertPolicy what, int where)
  {
    // Only the policy's id reaches the native insertRow.
    return insertRow(what.id(), where);
  }

  public native void deleteRow(int rowIndex);

  public native void moveRow(int sourceIndex, int targetIndex);

  public native void lockRow(int rowIndex, boolean locked);

  public native void indentRow(int rowIndex, boolean indent);

  public native void expandRow(int rowIndex, boolean expand);

  public native void moveCard(int rowIndex, int laneIndex, int cardIndex);

  public native void setCardsConfig(long idColumnId, long summaryColumnId, int laneWidth, int laneHeight);

  @Override
  public native void destroy();

  public void commit()
  {
    doCommit(m_originalLockHolder);
    m_originalLockHolder = null;
  }

  public void revert()
  {
    // Like commit, revert passes the stored holder and then clears it, so only one of the two uses
    // it.
    doRevert(m_originalLockHolder);
    m_originalLockHolder = null;
  }

  public native void collectChangesTo(Changelist changelist);

  public native boolean isEmpty();

  public SheetLock.UpdateLockHolder m_originalLockHolder;

  private native void doStart(SheetLock.UpdateLockHolder lock);
  private static native long constructor(Sheet sheet);
  private native void doCommit(SheetLock.UpdateLockHolder lock);
  private native void doRevert(SheetLock.UpdateLockHolder lock);
  private native int insertRow(int what, int where);
  public SheetEditor(Sheet sheet)
  {
    super(constructor(sheet));
  }
}
