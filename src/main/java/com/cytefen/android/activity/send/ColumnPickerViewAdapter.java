/*
 * Builds the list model for the column picker. Item 0 is a synthetic All columns row, followed by
 * one row for each grid column not in the excluded IDs. Each row holds the title, the column ID, a
 * sample value from row m_rowIndex, and its current and initial selection. Taps come in through
 * toggleSelected, which keeps the All row and the column rows in step, notifies the RecyclerView
 * and then the ChangeListener. The query methods read the selection back for the activity's result
 * and saved state.
 */
package com.cytefen.android.activity.send;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cytefen.android.R;
import com.cytefen.android.framework.sheetengine.engine.SheetEngineWrapper;
import com.cytefen.android.model.Grid;
import com.cytefen.android.util.Assume;
import com.cytefen.android.ux.symbols.SymbolMap;
import com.cytefen.smsheet.ColumnInfo;
import com.cytefen.smsheet.DisplayValue;
import com.cytefen.smsheet.MultiClose;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * View adapter for the column picker list.
 */
final class ColumnPickerViewAdapter extends RecyclerView.Adapter<ColumnPickerViewHolder> {

    /**
     * All marks only the header row at index 0; Columns marks each real grid column.
     */
    public enum ColumnType {
        All,
        Columns
    }

    public interface ChangeListener {
        void selectionChanged();
    }

    private final ChangeListener m_listener;
    private final int m_rowIndex;
    /**
     * Index 0 is always the All row because initSelectedColumns adds it first. The size is the
     * grid width minus the excluded columns found, plus one.
     */
    private final List<Column> m_items;
    private final long[] m_excludedColumnIds;

    @Override
    public ColumnPickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.view_column_picker_row, parent, false);

        // Passes toggleSelected as the holder's click callback, so a tap on any row toggles the
        // item at that adapter position.
        return new ColumnPickerViewHolder(view, this::toggleSelected);
    }

    @Override
    public void onBindViewHolder(ColumnPickerViewHolder holder, int position) {
        holder.bindValue(m_items.get(position));
    }

    public int getItemCount() {
        return m_items.size();
    }

    /**
     * m_rowIndex must be set before initSelectedColumns, which reads sample values from that row;
     * a bundle without rowIndex gives 0. The sheet stays read-locked while columns are read and is
     * unlocked in finally even if reading throws.
     */
    public ColumnPickerViewAdapter(Grid grid, Bundle bundle, Resources resources, ChangeListener listener) {
        m_listener = listener;
        final long[] selectedColumnIds = bundle.getLongArray("selectedColumnIds");
        m_excludedColumnIds = bundle.getLongArray("excludedColumnIds");
        m_rowIndex = bundle.getInt("rowIndex");
        SheetEngineWrapper w = grid.getSheetEngineWrapper();
        w.lockForRead();
        try {
            int totalNumOfColumns = grid.getSheetEngineWrapper().getWidth();
            // Capacity is the column count plus one for the All row.
            m_items = new ArrayList<>(totalNumOfColumns + 1);
            initSelectedColumns(w, selectedColumnIds, m_excludedColumnIds, resources);
        } finally {
            w.unlockForRead();
        }
    }

    /**
     * Gets column IDs that should be excluded from result set.
     *
     * @return an array with Column IDs
     */
    public long[] getExcludedColumnIds() {
        return m_excludedColumnIds;
    }

    /**
     * Gets selected column IDs.
     *
     * @return an array with Column IDs
     */
    public long[] getSelectedColumnIds() {
        // The array is sized to every row except All. If fewer are selected it is trimmed: 5
        // column rows with 2 selected gives an array of length 2.
        long[] out = new long[m_items.size() - 1];
        int count = 0;
        Arrays.fill(out, 0);
        for (Column column : m_items) {
            if (column.type == ColumnType.Columns && column.selected) {
                out[count++] = column.id;
            }
        }

        if (count < out.length)
            return Arrays.copyOf(out, count);
        return out;
    }

    public int getChangedColumnCount() {
        int retval = 0;

        for (Column column : m_items) {
            if (column.selectedChanged() && column.type != ColumnType.All)
                retval++;
        }
        return retval;
    }

    /**
     * True when every column row is selected, ignoring the All row; with no column rows it is
     * true.
     */
    public boolean shouldSelectAll() {
        for (Column column : m_items) {
            if (!column.selected && column.type != ColumnType.All) {
                return false;
            }
        }
        return true;
    }

    public boolean areAllColumnsSelected() {
        for (Column column : m_items) {
            if (!column.selected && column.type == ColumnType.Columns) {
                return false;
            }
        }
        return true;
    }

    /**
     * False when only the All row exists or no column row is selected.
     */
    public boolean atLeastOneColumnSelected() {
        for (Column column : m_items) {
            if (column.selected && column.type != ColumnType.All) {
                return true;
            }
        }
        return false;
    }

    public int getRowIndex() {
        return m_rowIndex;
    }

    /**
     * Toggling All sets every column row to its new state and redraws the whole list. Toggling a
     * column recomputes the All row from shouldSelectAll and redraws row 0 only if that changed.
     * Example: with 3 columns and 2 selected, checking the third also checks All.
     */
    private void toggleSelected(int position) {
        Column item = m_items.get(position);
        item.selected = !item.selected;
        if (item.type == ColumnType.All) {
            for (Column column : m_items) {
                if (column.type != ColumnType.All) {
                    column.selected = item.selected;
                }
            }
            notifyDataSetChanged();
        } else {
            Column allColumnsItem = m_items.get(0);
            boolean shouldSelectAll = shouldSelectAll();
            if (shouldSelectAll != allColumnsItem.selected) {
                allColumnsItem.selected = shouldSelectAll;
                notifyItemChanged(0);
            }
            notifyItemChanged(position);
        }
        if (m_listener != null) {
            m_listener.selectionChanged();
        }
    }

    /**
     * Linear scan; a null array means no column is a member.
     */
    private boolean isMemberOf(long columnId, final long[] columnIds) {
        if (null == columnIds) {
            return false;
        }
        for (long id : columnIds) {
            if (id == columnId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts only positive IDs, so zero or negative entries do not count as selections.
     */
    private int getSelectedColumnCount(final long[] array) {
        int selectedCount = 0;
        if (array != null) {
            for (long id : array) {
                if (id > 0) {
                    selectedCount++;
                }
            }
        }
        return selectedCount;
    }

    private void initSelectedColumns(SheetEngineWrapper w, final long[] selectedColumnIds, final long[] excludedColumnIds, Resources res) {
        // Compares counts, not membership: width 10 with 2 excluded IDs and 8 positive selected
        // IDs gives true. A null excluded array counts as 0.
        final boolean allSelected = (getSelectedColumnCount(selectedColumnIds) ==
                w.getWidth() - (excludedColumnIds == null ? 0 : excludedColumnIds.length));

        // The All row uses ID 0 and has no sample value.
        Column allColumnsItem = new Column(res.getString(R.string.all_columns), 0, allSelected, ColumnType.All, null);
        m_items.add(allColumnsItem);

        // MultiClose closes the shared ColumnInfo and DisplayValue when the try block ends,
        // including on exceptions.
        try (MultiClose closer = new MultiClose()) {
            long sheetID = w.getSheetId();
            ColumnInfo columnInfo = closer.add(new ColumnInfo());
            DisplayValue displayValue = closer.add(new DisplayValue());

            int totalNumOfColumns = w.getWidth();
            for (int columnIndex = 0; columnIndex < totalNumOfColumns; columnIndex++) {
                // The value at m_rowIndex in each column becomes the sample shown under the column
                // name.
                w.getValue(columnIndex, m_rowIndex, displayValue);
                w.getColumn(columnIndex, sheetID, columnInfo);
                // An excluded column gets no row; columnInfo is closed before continue as it is at
                // the end of a normal pass.
                if (isMemberOf(columnInfo.columnId, excludedColumnIds)) {
                    //Do not include excluded columns in the list
                    columnInfo.close();
                    continue;
                }
                boolean selected = isMemberOf(columnInfo.columnId, selectedColumnIds);
                String exampleValue;
                DisplayValue.Type dtype = displayValue.type;
                // The sample text depends on the value type: symbol text for messages, alt text
                // for images, the first contact's external format for contacts, and the formatted
                // display for multistrings. Other types use the plain text, or a placeholder when
                // it is null.
                if (dtype == DisplayValue.Type.Message) {
                    exampleValue = SymbolMap.getInstance().getSymbolInfo(displayValue.message).text;
                } else if (dtype == DisplayValue.Type.Image) {
                    exampleValue = displayValue.image.altText;
                } else if (dtype == DisplayValue.Type.Contacts) {
                    exampleValue = Assume.notNull(displayValue.contacts)[0].createExternalFormat(0);
                } else if (dtype == DisplayValue.Type.Multistrings) {
                    exampleValue = displayValue.externalFormatDisplay;
                } else {
                    if (displayValue.text == null) {
                        exampleValue = res.getString(R.string.column_picker_empty_row_value);
                    } else {
                        // Only the first line of multi-line text is kept as the sample.
                        exampleValue = displayValue.text.split(System.lineSeparator())[0];
                    }
                }
                Column column = new Column(columnInfo.title, columnInfo.columnId, selected, ColumnType.Columns, exampleValue);
                m_items.add(column);
                columnInfo.close();
            }
        }
    }

    /**
     * Column item
     */
    static final class Column {

        final String name;
        final ColumnType type;
        final String exampleRowValue;
        boolean selected;
        /**
         * Captures the state at construction; selectedChanged compares against it for
         * getChangedColumnCount.
         */
        boolean selectedInitially;
        final long id;

        Column(String name, long id, boolean selected, ColumnType type, String exampleRowValue) {
            this.name = name;
            this.id = id;
            this.selected = selected;
            this.selectedInitially = selected;
            this.type = type;
            this.exampleRowValue = exampleRowValue;
        }

        /**
         * The holder shows the indentation spacer for level 1, so column rows sit indented under
         * the All row.
         */
        public int getLevel() {
            return (type == ColumnType.All) ? 0 : 1;
        }

        /**
         * Checks if selected state was changed after creation
         *
         * @return true if state was changed after creation
         */
        boolean selectedChanged() {
            return selected != selectedInitially;
        }
    }
}
