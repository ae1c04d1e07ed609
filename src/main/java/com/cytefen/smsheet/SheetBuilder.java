/*
 * Fills a sheet through a native builder. start opens a build session; rows, columns, sources,
 * cell contents and settings are then added; commit ends the session. The holder passed to
 * start(lock) is kept in m_originalLockHolder, handed to doCommit and then cleared, so it must be
 * committed on the same builder. start() passes null to doStart and leaves the stored holder
 * unchanged, which is null on a fresh builder. Row and column lookups let callers turn ids into
 * indices while building.
 */
package com.cytefen.smsheet;

import java.io.IOException;

public final class SheetBuilder extends NativeObject implements SheetLocator
{
  @Override
  public native void destroy();

  public native void reserve(int rows, int columns);

  public void start()
  {
    doStart(null);
  }

  public void start(SheetLock.UpdateLockHolder lock)
  {
    doStart(lock);
    // The holder is stored only after doStart returns, so a start that throws leaves nothing for
    // commit to pass on.
    m_originalLockHolder = lock;
  }

  public native long addResultRow(StructuredObject json, long sourceId, int level) throws IOException;

  public native long addRow(StructuredObject json, long sourceId) throws IOException;

  public native long addVirtualGroupHeaderRow(StructuredObject json, long sourceId, int level) throws IOException;

  public native void listGroupRow(StructuredObject json,long parentRowId) throws IOException;

  public void addRow(long rowId,long sourceId,int index,int displayedRowNumber,int flags,String unformattedValue,String formattedValue)
  {
    // This overload forwards null as the user data.
    addRow(rowId, sourceId, index, displayedRowNumber, flags, unformattedValue, formattedValue, null);
  }

  public native void addRow(long rowId,long sourceId,int index,int displayedRowNumber,int flags,String unformattedValue,String formattedValue,UserData userData);

  public native long getPrimaryColumnId();

  public native int getHeight();

  public native int getWidth();

  @Override
  public native int findRowById(long rowId);

  public native long rowIdByIndex(int index);

  public native void setRowCounts(int rowIndex, int totalRowCount, int filterCount);

  public native void addColumn(long id, long sourceId, String name, String formula, ColumnType type, int width, int index, int systemType, String selectOptions);

  public native void addColumn(long sourceId, StructuredObject json, long sourceColumnId, ColumnInfo info) throws IOException;

  public native void mapColumn(int columnIndex, long columnSourceId, long columnId);

  public native int findColumnById(long columnId);

  public native int findColumnById(long columnId, long sourceId);

  public native int findColumnByName(String name);

  public native int findColumnByTag(int tag);

  public native void setContactReferences(StructuredObject json, long workStateId);

  public native long columnIdByIndex(int index);

  public native void setDependenciesEnabled(boolean enabled);

  public native void setImagesEnabled(boolean enabled);

  private native void setAccessLevel(int accessLevel);

  public void setAccessLevel(AccessLevel accessLevel)
  {
    // The access level is sent as its ordinal.
    setAccessLevel(accessLevel.ordinal());
  }

  public void addSource(long sourceId, boolean replaceActive, boolean last, AccessLevel accessLevel)
  {
    // The access level is sent as its ordinal to the native addSource.
    addSource(sourceId, replaceActive, last, accessLevel.ordinal());
  }

  public native void setFormat(int rowIndex, int columnIndex, String banner);

  public native void setCondFormat(int rowIndex, int columnIndex, String condFormat);

  public native void setValue(int rowIndex, int columnIndex, Value value);

  public native void setFormula(int rowIndex, int columnIndex, String formula);

  public native void setPseudoFormula(int rowIndex, int columnIndex, String formula, Value result);

  public native void setHyperlink(int rowIndex, int columnIndex, Hyperlink hyperlink);

  public native void setCellLinks(int rowIndex, int columnIndex, CellLinks cellLinks);

  public native void setProjectCalendar(ProjectCalendar projectCalendar);

  public native void setCardsConfig(long idColumnId, long summaryColumnId, int laneWidth, int laneHeight);

  public void commit()
  {
    // Commit passes the holder kept by start and then drops it, so a later commit without a new
    // start(lock) passes null.
    doCommit(m_originalLockHolder);
    m_originalLockHolder = null;
  }

  public SheetLock.UpdateLockHolder m_originalLockHolder;

  private native void doStart(SheetLock.UpdateLockHolder lock);
  private static native long constructor(Sheet sheet);
  private native void doCommit(SheetLock.UpdateLockHolder lock);
  private native int findColumnBySystemType(int systemType);
  private native void addSource(long sourceId, boolean replaceActive, boolean last, int accessLevel);
  public SheetBuilder(Sheet sheet)
  {
    // The native builder is created for the given sheet.
    super(constructor(sheet));
  }
}
