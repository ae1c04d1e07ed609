/*
 * An immutable, parcelable grid selection made of two global coordinates and a descendant-rows
 * flag. -1 on an axis means nothing is selected, and 0 means the whole line. x 0 with a row y
 * selects a row, y 0 with a column x selects a column, and any other pair of coordinates selects a
 * cell. The factories build each kind, getType classifies them, and equals, hashCode and the
 * parcel format all use all three fields.
 */
package com.cytefen.android.activity.sheet.statemachine;

import android.os.Parcel;
import android.os.Parcelable;

public class GridSelection implements Parcelable
{
    public enum Type
    {
        NONE,
        CELL,
        ROW,
        COLUMN
    };

    public final int x;
    public final int y;
    public final boolean includesDescendantRows;

    public GridSelection(int globalX, int globalY)
    {
        this(globalX, globalY, false);
    }

    public GridSelection(int globalX, int globalY, boolean includesDescendantRows)
    {
        this.x = globalX;
        this.y = globalY;
        this.includesDescendantRows = includesDescendantRows;
    }

    /** Returns a new GridSelection value object, with no selection in the grid. */
    public static GridSelection forNoSelection()
    {
        return new GridSelection(
            -1,
            -1
        );
    }

    /** Returns a new GridSelection value object, for the full column at the given global column. */
    public static GridSelection forColumn(int col)
    {
        return new GridSelection(
            col,
            0
        );
    }

    /** Returns a new GridSelection value object, for the full row at the given global row. */
    public static GridSelection forRow(int row)
    {
        return new GridSelection(
            0,
            row
        );
    }

    /** Returns a new GridSelection value object, for the full row and descendant row at the given global row. */
    public static GridSelection forRowAndDescendants(int row)
    {
        return new GridSelection(
            0,
            row,
            true
        );
    }

    /**
     * Examples: (3,5) is a cell, (0,5) is a row, (3,0) is a column, and (-1,-1) is no selection.
     */
    public boolean isCell()
    {
        return x != 0 && x != -1 && y != 0 && y != -1;
    }

    public boolean isColumn()
    {
        return x != 0 && x != -1 && y == 0;
    }

    public boolean isRow()
    {
        return x == 0 && y != 0 && y != -1;
    }

    public boolean hasSelection()
    {
        return x != -1 && y != -1;
    }

    /**
     * Checks cell, then row, then column. (0,0), which forRow(0) or forColumn(0) produce, matches
     * none of them and returns NONE even though hasSelection is true. The descendant flag never
     * changes the type.
     */
    public Type getType()
    {
        if (isCell())
        {
            return Type.CELL;
        }
        else if (isRow())
        {
            return Type.ROW;
        }
        else if (isColumn())
        {
            return Type.COLUMN;
        }

        return Type.NONE;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        GridSelection that = (GridSelection)o;

        return x == that.x &&
            y == that.y &&
            includesDescendantRows == that.includesDescendantRows;
    }

    @Override
    public int hashCode()
    {
        int result = x;
        result = 31 * result + y;
        // The flag flips the sign of the hash. For (1,2) the base is 31*1+2=33; without the flag
        // the result is -33, and with it the result is 33.
        result = result * (includesDescendantRows ? 1 : -1);
        return result;
    }

    @Override
    public String toString()
    {
        if (!includesDescendantRows)
        {
            return "(" + x + "," + y + ")";
        }
        return "(" + x + "," + y + ", with descendant rows" + ")";
    }

    public static final Creator<GridSelection> CREATOR = new Creator<GridSelection>()
    {
        @Override
        public GridSelection createFromParcel(Parcel in)
        {
            return new GridSelection(in);
        }

        @Override
        public GridSelection[] newArray(int size)
        {
            return new GridSelection[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(x);
        dest.writeInt(y);
        // The boolean is written as 1 or 0. The Parcel constructor treats only 1 as true, and it
        // reads the three values in this same order.
        dest.writeInt(this.includesDescendantRows ? 1 : 0);
    }

    public GridSelection(Parcel in)
    {
        x = in.readInt();
        y = in.readInt();
        this.includesDescendantRows = in.readInt() == 1;
    }
}
