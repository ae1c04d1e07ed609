/*
 * Adapts a list of OverflowMenuItem objects to list rows, with an optional header view at position
 * 0 and an optional footer view at the last position. getCount adds one slot for each of them,
 * getItemViewType tells header, footer and item positions apart, and getView either returns the
 * header or footer view as given or binds an item row through a ViewHolder. The ViewHolder is the
 * tag of both the row and its switch, so the shared click and checked-change listeners find the
 * bound item and forward it to the Callback.
 */
package com.cytefen.android.widgets.overflowmenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cytefen.android.R;
import com.cytefen.android.util.Assume;

import java.util.List;

public final class OverflowMenuListAdapter extends ArrayAdapter<OverflowMenuItem> {
    private final Callback m_callback;
    /**
     * Shared by all rows; each switch's tag is its ViewHolder, set in the ViewHolder constructor.
     */
    private final CompoundButton.OnCheckedChangeListener m_checkedChangedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton view, boolean isChecked) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            m_callback.onItemChecked(viewHolder.holdingItem, isChecked);
        }
    };
    /**
     * Registered on each row root, whose tag getView sets to the ViewHolder right after inflation.
     */
    private final View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            m_callback.onItemClicked(viewHolder.holdingItem);
        }
    };

    private View m_header;
    private View m_footer;

    public OverflowMenuListAdapter(Context context, List<OverflowMenuItem> menuItems, Callback checkedChangedListener) {
        super(context, R.layout.overflow_menu_item, menuItems);
        m_callback = checkedChangedListener;
    }

    public void setHeader(View header) {
        this.m_header = header;
        // Refreshes the list because adding or removing a header changes the count and shifts
        // every position.
        notifyDataSetChanged();
    }

    public void setFooter(View footer) {
        this.m_footer = footer;
        notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
        // Header and footer rows report as disabled, so the list does not treat them as selectable
        // items.
        return !isHeaderPosition(position) && !isFooterPosition(position);
    }

    @Override
    public View getView(int position, @Nullable View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            View view;
            ViewHolder viewHolder;
            if (convertView == null) {
                view = View.inflate(getContext(), R.layout.overflow_menu_item, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                // ListView passes back only views of the same type, so a recycled type-0 view is
                // an item row carrying its ViewHolder tag.
                viewHolder = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            // Subtracts one when a header exists because it occupies position 0. E.g. with a
            // header, position 1 binds item 0.
            viewHolder.update(getItem(position - (m_header != null ? 1 : 0)));
            return view;
        } else if (isFooterPosition(position)) {
            Assume.notNull(m_footer);
            return m_footer;
        } else if (isHeaderPosition(position)) {
            Assume.notNull(m_header);
            return m_header;
        }

        // getItemViewType returns nonzero only for header and footer positions, both handled
        // above, so this is not reached by its logic.
        throw new IllegalStateException();
    }

    @Override
    public int getCount() {

        int pos = 0;
        if (m_footer != null) {
            pos++;
        }

        if (m_header != null) {
            pos++;
        }

        // E.g. three items with both a header and a footer give 5 rows: header at 0, items at 1 to
        // 3, footer at 4.
        return super.getCount() + pos;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return 1;
        }

        // With a header the footer gets type 2; without one it uses type 1, which no header then
        // claims, so types stay below getViewTypeCount.
        if (m_footer != null && getCount() - 1 == position) {
            return m_header != null ? 2 :  1;
        }

        // list item
        return 0;
    }

    private boolean isHeaderPosition(int position) {
        return m_header != null && position == 0;
    }

    private boolean isFooterPosition(int position) {
        return m_footer != null && position == getCount() - 1;
    }

    @Override
    public int getViewTypeCount() {
        // common, header, footer view types
        return 3;
    }

    /**
     * Caches the overflow menu item views to facilitate view recycling.
     */
    private final class ViewHolder {

        private final View root;
        private final TextView text;
        private final Switch checkable;
        private OverflowMenuItem holdingItem;

        /* package */
        @SuppressLint("CutPasteId")
        ViewHolder(View root) {
            text = root.findViewById(R.id.text);
            checkable = root.findViewById(R.id.checkable);

            // Tagging the switch lets m_checkedChangedListener recover this holder from the view
            // it receives.
            checkable.setTag(this);
            root.setOnClickListener(m_onClickListener);
            this.root = root;
        }

        void update(OverflowMenuItem overflowMenuItem) {
            root.setContentDescription(overflowMenuItem.getContentDescription());
            // The row's view id follows the item id, so it changes when the row is recycled for
            // another item.
            root.setId(overflowMenuItem.getItemId());
            root.setEnabled(overflowMenuItem.isEnabled());

            text.setText(overflowMenuItem.getTitle());
            // Places the icon at the left of the text at its intrinsic size; a null icon removes
            // it.
            text.setCompoundDrawablesWithIntrinsicBounds(overflowMenuItem.getIcon(), null, null, null);

            if (overflowMenuItem.isCheckable()) {
                checkable.setVisibility(View.VISIBLE);
                // detach the listener so restoring the checked state does not notify the callback
                checkable.setOnCheckedChangeListener(null);
                checkable.setChecked(overflowMenuItem.isChecked());
                checkable.setOnCheckedChangeListener(m_checkedChangedListener);
            } else {
                // GONE rather than INVISIBLE, so rows that are not checkable leave no space for
                // the switch.
                checkable.setVisibility(View.GONE);
            }

            // Assigned last; both listeners read it when an event fires, so it must name the item
            // the row currently shows.
            holdingItem = overflowMenuItem;
        }
    }

    /**
     * Receives switch toggles and row clicks, each with the item bound to that row.
     */
    public interface Callback {
        void onItemChecked(OverflowMenuItem overflowMenuItem, boolean isChecked);
        void onItemClicked(OverflowMenuItem overflowMenuItem);
    }
}
