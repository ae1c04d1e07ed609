/*
 * Holds one picker row's views: name, sample value, checkbox and indentation spacer, which
 * bindValue fills from a Column. The whole item view is the click target. A click reports the
 * holder's current adapter position to the ClickListener, which the adapter wires to its toggle
 * logic.
 */
package com.cytefen.android.activity.send;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytefen.android.R;

final class ColumnPickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    interface ClickListener {
        void onItemClicked(int position);
    }

    private final TextView m_columnName;
    private final TextView m_exampleRowValue;
    private final CheckBox m_checkBox;
    private final ImageView m_indentationSpacer;
    private final ClickListener m_listener;


    public ColumnPickerViewHolder(View itemView, ClickListener listener) {
        super(itemView);

        itemView.setClickable(true);
        itemView.setOnClickListener(this);

        m_columnName = (TextView) itemView.findViewById(R.id.column_name);
        m_exampleRowValue = (TextView) itemView.findViewById(R.id.row_example_value);
        m_checkBox = (CheckBox) itemView.findViewById(R.id.column_checkbox);
        m_indentationSpacer = (ImageView) itemView.findViewById(R.id.column_indentation_spacer);
        m_listener = listener;
    }

    /**
     * Bind value to view
     *
     * @param value object to bind to view
     */
    public void bindValue(ColumnPickerViewAdapter.Column value) {
        m_columnName.setText(value.name);
        m_exampleRowValue.setText(value.exampleRowValue);
        // The sample value is removed from layout for the All row and shown for column rows.
        m_exampleRowValue.setVisibility(value.type == ColumnPickerViewAdapter.ColumnType.Columns ? View.VISIBLE : View.GONE);
        m_checkBox.setChecked(value.selected);
        m_indentationSpacer.setVisibility(value.getLevel() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        // The position is NO_POSITION while the holder is detached from adapter data, e.g. during
        // a pending update; such clicks are ignored.
        int position = getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (null != m_listener) {
            m_listener.onItemClicked(position);
        }
    }
}
