package com.cytefen.android.activity.sheet.viewmodel;

import com.cytefen.android.activity.sheet.view.grid.DrawScale;
import com.cytefen.android.activity.sheet.viewmodel.grid.CellViewModel;
import com.cytefen.android.activity.sheet.viewmodel.grid.RowIndexCell;

/** {@link RowViewModel} contains display arrangement information for one row.
 * <p>
 * Each RowViewModel contains a reference to the {@link CellViewModel} for each of its cells.
 * <p>
 * RowViewModel may be subclassed for different type of rows, such as grid rows,
 * action rows or header rows.
 * </p>
*/
public abstract class RowViewModel {

    /**
     * One slot per column. setSelected requires slot 0 to hold a RowIndexCell.
     */
    public final CellViewModel[] m_cells;

    /**
     * New rows start out needing layout.
     */
    public boolean m_layoutRequested = true;

    public RowViewModel(final int columnCount) {
        this.m_cells = new CellViewModel[columnCount];
    }

    /**
     * Copy constructor
     * @param src row whose cells are copied
     */
    public RowViewModel(final RowViewModel src) {
        this.m_cells = new CellViewModel[src.m_cells.length];
        // The array is new but the cells are shared with src, so setCell on one row does not
        // affect the other, while changes to a shared cell show in both.
        System.arraycopy(src.m_cells, 0, this.m_cells, 0, src.m_cells.length);
    }

    public final void setCell(final int columnViewModelIndex, final CellViewModel cellViewModel) {
        // The index must be below the columnCount given at construction.
        m_cells[columnViewModelIndex] = cellViewModel;
    }

    public interface Visitor {
        void visit(GridRow gridRow);
        void visit(ActionRow actionRow);
        void visit(HeaderRow headerRow);
    }

    public abstract <T extends Visitor> T accept(T visitor);

    public abstract float getMeasuredHeight();
    public abstract void setMeasuredHeight(float v);

    public final CellViewModel getCell(final int cellIndex) {
        return m_cells[cellIndex];
    }

    public final void setSelected(final boolean isSelected) {
        ((RowIndexCell)m_cells[0]).setSelected(isSelected);
    }

    public abstract boolean isLocked();

    public abstract boolean isBlank();

    public abstract boolean isSelectionUnlocked();

    public abstract boolean isExpanded();

    public abstract boolean isAllowExpand();

    public abstract int getLevel();

    public abstract boolean isChildOfCollapsedParent();

    public abstract float getScaledHeight(DrawScale scale);
    public boolean isLayoutRequested() {
        return m_layoutRequested;
    }

    public void setLayoutRequested(final boolean layoutRequested) {
        this.m_layoutRequested = layoutRequested;
    }
}
