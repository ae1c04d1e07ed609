/*
 * A FrameLayout that inflates a layout holding a ListView, a progress bar and an empty-list
 * message, and passes listener, choice and selection calls straight to that ListView. A subclass
 * supplies the adapter through createAdapter. setItems stores the caller's list, shows the message
 * when the list is null or empty, creates and attaches the adapter on the first call and only
 * notifies it afterwards, then hides the progress bar. The inner CytefenListAdapter reads the
 * outer m_items directly, so the widget and its adapter always share one list and never copy it.
 */
package com.cytefen.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cytefen.android.R;
import com.cytefen.android.util.Assume;

import java.util.List;

/**
 * Base class for a vertical list of items
 * It wraps a listview
 */

public abstract class CytefenListView<T> extends FrameLayout {

    public ListView m_listView;
    public ProgressBar m_progressView;
    public TextView m_noItemsText;

    public List<T> m_items;
    public BaseAdapter m_adapter;

    public CytefenListView(Context context) {
        super(context);
        init();
        // The two-argument constructor does not make this call, because the framework calls
        // onFinishInflate itself once the XML children are inflated.
        onFinishInflate();
    }

    public CytefenListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
        // With a null root, the inflated layout's own root layout attributes are not applied, and
        // addView gives it the FrameLayout's default parameters.
        addView(Assume.notNull(
                LayoutInflater.from(Assume.notNull(getContext()))
                    .inflate(R.layout.view_cytefen_listview, null)));
    }

    /**
     * The child views are looked up only here, which runs after inflation from XML and is called
     * by the context constructor for a view built in code. A view shown in the layout editor keeps
     * them null, and every setter below would then throw.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        if (isInEditMode()) {
            return;
        }

        m_listView = (ListView) findViewById(R.id.item_list);
        m_progressView = (ProgressBar) findViewById(R.id.item_list_progress);
        m_noItemsText = (TextView) findViewById(R.id.item_list_empty_text);

        // getNoItemsText can be overridden, but on the context constructor path this runs inside
        // the superclass constructor, before any subclass fields are assigned.
        m_noItemsText.setText(getNoItemsText());
    }

    @Override
    public void setOnCreateContextMenuListener(View.OnCreateContextMenuListener listener) {
        m_listView.setOnCreateContextMenuListener(listener);
    }

    public void setOnItemClickListener (AdapterView.OnItemClickListener listener) {
        m_listView.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener (AdapterView.OnItemLongClickListener listener) {
        m_listView.setOnItemLongClickListener(listener);
    }

    public void setProgressShown(boolean show) {
        m_progressView.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * The list is kept by reference, so later changes to it need notifyDataSetChanged. A null list
     * counts as empty, and the adapter then reports zero rows.
     */
    public void setItems(List<T> items) {
        m_items = items;

        m_noItemsText.setVisibility(m_items == null || m_items.isEmpty() ? VISIBLE : GONE);

        if (m_adapter != null) {
            m_adapter.notifyDataSetChanged();
        } else {
            // createAdapter runs only once per widget, and later setItems calls reuse the adapter
            // it returned.
            m_adapter = createAdapter();
            m_listView.setAdapter(m_adapter);
        }

        setProgressShown(false);
    }

    public void setChoiceMode(int mode) {
        m_listView.setChoiceMode(mode);
    }

    /**
     * Throws if setItems has not given a non-null list or if position is outside it.
     */
    public T getItem(int position) {
        return m_items.get(position);
    }

    /**
     * Does nothing before the first setItems, since no adapter exists yet.
     */
    public void notifyDataSetChanged() {
        if (m_adapter != null) {
            m_adapter.notifyDataSetChanged();
        }
    }

    public void deselectAllItems() {
        m_listView.clearChoices();
    }

    public String getNoItemsText() {
        return Assume.notNull(getContext()).getString(R.string.no_items);
    }

    // region Abstract and Inner Adapter

    public abstract BaseAdapter createAdapter();

    /**
     * Non-static so it can read the outer m_items. The ArrayAdapter is built without objects, so
     * its own storage is bypassed by the overridden count and item lookups.
     */
    public abstract class CytefenListAdapter extends ArrayAdapter<T> {

        public CytefenListAdapter(Context context, int resourceId) {
            super(context, resourceId);
        }

        @Override
        public final int getCount() {
            return m_items == null ? 0 : m_items.size();
        }

        @Override
        public final T getItem(int position) {
            return m_items.get(position);
        }

        @Override
        public void insert(T object, int index) {
            // Only changes the shared list and sends no change notification, so callers must
            // follow it with notifyDataSetChanged.
            m_items.add(index, object);
        }

        @Override
        public void remove(T object) {
            m_items.remove(object);
        }
    }

    //endregion

}
