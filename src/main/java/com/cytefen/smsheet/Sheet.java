/*
 * A Java handle to a native sheet. Nearly every query, about rows, columns, cells, access and card
 * lanes, is a native call keyed by row and column indices or ids. The constructor flattens
 * contacts into parallel email and name arrays for the native constructor. Each sheet owns one
 * SheetLock bound to itself, and evalFilter requires a write lock holder. Enums cross the boundary
 * as numbers: Type goes out as its ordinal, and access levels come back as indices into
 * AccessLevel.values.
 */
package com.cytefen.smsheet;

public final class Sheet extends NativeObject implements SheetLocator
{
  public enum Type
  {
    Sheet,
    Report,
    Snippet;
  }

  public Sheet(long sheetId, Type type, Contact[] contacts)
  {
    // Because Type is sent as its ordinal, the declaration order Sheet, Report, Snippet fixes the
    // numbers 0, 1 and 2.
    super(constructor(sheetId, type.ordinal(), toEmailArray(contacts), toNameArray(contacts)));
  }

  public native boolean areDependenciesEnabled(long workStateId);

  public native boolean areImagesEnabled(long workStateId);

  @Override
  public native int findRowById(long rowId);

  public native int findColumnById(long columnId);

  public native int findColumnById(long columnId, long sourceId);

  public native int findColumnByName(String name);

  public native int findColumnByTag(int tag);

  public AccessLevel getAccessLevel(long sourceId)
  {
    // The native result indexes AccessLevel.values and must lie within its range.
    return AccessLevel.values[getAccessLevelImpl(sourceId)];
  }

  public native boolean canIndentRow(int rowIndex, boolean indent);

  public native void getRow(int rowIndex, RowInfo rowInfo);

  public native int getChildCountOfRow(int rowIndex);

  public native int getParentRowOfRow(int rowIndex);

  public native TaskInfo getTaskInfoForRow(int rowId);

  public native EventInfo getEventInfoForRow(int rowId);

  public native UserData getUserDataForRow(int rowId);

  public native boolean isEditableRow(int rowIndex);

  public native boolean isCommentableRow(int rowIndex);

  public native boolean isDeletableRow(int rowIndex);

  public native boolean isMovableRow(int rowIndex);

  public native boolean isParentRow(int rowIndex);

  public native boolean hasRowHierarchy();

  public native boolean isBlankRow(int rowIndex);

  public native int getWidth();

  public native int getHeight();

  public native int getCellEditability(int rowIndex, int columnIndex);

  public boolean isEditableCell(int rowIndex, int columnIndex)
  {
    // Only editability code 0 counts as editable, and every nonzero code means the cell is not
    // editable.
    return getCellEditability(rowIndex, columnIndex) == 0;
  }

  public native void getColumn(int columnIndex, long workStateId, ColumnInfo columnInfo);

  public native InputParser getParser(int rowIndex, int columnIndex);

  public native EditValue getEditValue(int rowIndex, int columnIndex);

  public native StructuredObject getJsonValue(int rowIndex, int columnIndex);

  public native void getValue(int rowIndex, int columnIndex, DisplayValue value);

  public native String getEffectiveFormat(int rowIndex, int columnIndex);

  public native long getSheetId();

  public native long getPrimaryColumnId();

  public native ProjectCalendar getProjectCalendar();

  public native long columnIdByIndex(int columnIndex);

  public native long rowIdByIndex(int rowIndex);

  public native void evalFilter(Filter filter, SheetLock.WriteLockHolder writeLock);

  public native StructuredObject getSortRequest(int columnIndex, boolean isDescending);

  public int[] collectCardLaneRows(CardLane lane)
  {
    // The lane reaches the native side only through its lane index.
    return collectCardLaneRowsImpl(lane.getLaneIndex());
  }

  public native CardLane[] collectCardLanes();

  @Override
  public native void destroy();

  public SheetLock getLock()
  {
    return m_lock;
  }

  private native int getAccessLevelImpl(long sourceId);

  private static native long constructor(long sheetId, int type, String[] colorEmails, String[] colorNames);

  private native int[] collectCardLaneRowsImpl(int lane);

  private native int findColumnBySystemType(int systemType);

  public static String[] toEmailArray(Contact[] contacts)
  {
    // Element i of this array pairs with element i of toNameArray's result. A null array or a null
    // contact throws NullPointerException.
    final String[] result = new String[contacts.length];

    for (int i = 0; i < result.length; ++i) {
      result[i] = contacts[i].getEmail();
    }

    return result;
  }

  public static String[] toNameArray(Contact[] contacts)
  {
    final String[] result = new String[contacts.length];

    for (int i = 0; i < result.length; ++i) {
      result[i] = contacts[i].getName();
    }

    return result;
  }

  /**
   * Created by the field initializer and final, so getLock always returns this same lock for this
   * sheet.
   */
  public final SheetLock m_lock = new SheetLock(this);
}
