/*
 * A mutable holder that set fills in one call with a row's ids, position, hierarchy level and
 * state flags, converting the raw access level, color and row type into their Java types.
 * Sheet.getRow takes one to fill.
 */
package com.cytefen.smsheet;

public final class RowInfo
{
  public enum RowType
  {
    RowTypeDefault,
    RowTypeGroupBy,
    RowTypeTotal;

    /**
     * A cached copy of values(), so a numeric row type is turned into a constant without
     * allocating an array on each call.
     */
    public static final RowType[] values = RowType.values();
  }

  public void set(
    long rowId, long sourceId, int index, int displayedRowNumber, short level,
    boolean isCollapsed, boolean isLocked, boolean isHiddenByFilter, boolean isGroupHeading,
    int accessLevel, int color, short rowType
  ) {
    this.rowId = rowId;
    this.sourceId = sourceId;
    // The index argument is stored in the field named name.
    this.name = index;
    this.displayedRowNumber = displayedRowNumber;
    this.level = level;
    this.isCollapsed = isCollapsed;
    this.isLocked = isLocked;
    this.isHiddenByFilter = isHiddenByFilter;
    this.isGroupHeading = isGroupHeading;
    this.accessLevel = AccessLevel.fromNativeValue(accessLevel);
    this.taskColor = new Color(color);

    // rowType is an ordinal: 0 is default, 1 is group-by and 2 is total, and any other number
    // throws ArrayIndexOutOfBoundsException.
    this.rowType = RowType.values[rowType];
  }

  public long rowId;
  public long sourceId;
  public int name;
  public int displayedRowNumber;
  public short level;
  public boolean isCollapsed;
  public boolean isLocked;
  public boolean isHiddenByFilter;
  public boolean isGroupHeading;
  public AccessLevel accessLevel;
  public Color taskColor;
  public RowType rowType = RowType.RowTypeDefault;
}
