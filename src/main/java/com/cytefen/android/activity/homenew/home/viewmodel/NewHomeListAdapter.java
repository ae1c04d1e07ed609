/*
 * Binds a list of NewHomeItems into RecyclerView rows, and every row is inflated from a single
 * layout. Each row's view carries its bound item as its tag. The two click listeners are shared
 * and attached to every created view, so they can recover the item from the tag and forward it to
 * the one OnItemClickListener. setItems and setHighlightPosition only store state, and a row's
 * background reflects that state the next time the row is bound.
 */
package com.cytefen.android.activity.homenew.home.viewmodel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cytefen.android.R;
import com.cytefen.android.util.Assume;

import java.util.List;

/**
 * Implementation of RecyclerView.Adapter for displaying lists of NewHomeItems.
 */
public final class NewHomeListAdapter extends NewHomeListAbstractAdapter {
    private List<NewHomeItem> m_items;
    private final LayoutInflater m_inflater;
    private NewHomeListAbstractAdapter.OnItemClickListener m_clickListener;
    /**
     * Adapter position drawn with the highlight background. The constructor sets -1, which matches
     * no position.
     */
    private int m_highlightPosition;

    public NewHomeListAdapter(Context context) {
        m_highlightPosition = -1;

        m_inflater = LayoutInflater.from(context);
    }

    @Override
    public NewHomeItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = m_inflater.inflate(R.layout.new_home_item, parent, false);
        view.setOnClickListener(m_viewClickListener);
        view.setOnLongClickListener(m_onLongClickListener);
        return new NewHomeItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NewHomeItemViewHolder holder, int position) {
        // Rows can be bound only after setItems has supplied a list. Until then getItemCount
        // reports 0.
        Assume.notNull(m_items);
        final NewHomeItem item = m_items.get(position);

        // A row is highlighted when it sits at the highlight position or its item reports itself
        // selected. For example, with highlight position 2, an unselected item at position 5 gets
        // the normal background.
        if (m_highlightPosition != position && !item.isSelected()) {
            holder.itemView.setBackgroundResource(R.drawable.new_home_item_bg);
        } else {
            holder.itemView.setBackgroundResource(R.color.impact_blue_opacity_12);
        }

        ImageView icon = holder.icon;
        icon.setImageDrawable(item.getIcon(icon.getContext()));
        holder.name.setText(item.getName());
        //If a secondary line is associated with the item, show it.
        if (item.getSecondaryText() != null) {
            holder.secondary.setText(item.getSecondaryText());
            holder.secondary.setVisibility(View.VISIBLE);
        } else {
            holder.secondary.setVisibility(View.GONE);
        }

        // The tag is refreshed on every bind because recycled views move between items, and the
        // click listeners read it back to find the current item.
        holder.itemView.setTag(item);
    }

    @Override
    public int getItemCount() {
        return m_items != null ? m_items.size() : 0;
    }

    public void setItems(List<NewHomeItem> items) {
        // The list is kept by reference, and no change notification is sent from here.
        m_items = items;
    }

    public void setOnItemClickListener(NewHomeListAbstractAdapter.OnItemClickListener listener) {
        m_clickListener = listener;
    }

    public void setHighlightPosition(int position) {
        m_highlightPosition = position;
    }

    private final View.OnClickListener m_viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NewHomeItem item = (NewHomeItem) view.getTag();
            if (m_clickListener != null) {
                m_clickListener.onClick(item);
            }
        }
    };

    private final View.OnLongClickListener m_onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            NewHomeItem homeItem = (NewHomeItem) view.getTag();
            // Consumes the long click only when a listener exists and its onLongClick returns
            // true; otherwise the platform gets false.
            return m_clickListener != null && m_clickListener.onLongClick(homeItem);
        }
    };

}
