/*
 * A reusable frame that wraps a drag-sort list with a progress spinner and an empty-list message,
 * for editing an ordered list whose rows come from a subclass adapter. The adapter counts, reads
 * and inserts through m_items, the list passed to setItems, so drags, inserts and deletes change
 * that caller's list in place and report each change to an optional OnChangedListListener. Two
 * nullable positions drive row drawing: a row marked for deletion shows its remove layout, and a
 * newly inserted row is tinted until a delayed reset. setItems must run before insertItem,
 * deleteItem or getItemCount, since they use the adapter it creates.
 */
package com.cytefen.android.activity.column;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.cytefen.android.R;
import com.cytefen.android.util.Assume;

import java.util.List;

public abstract class CytefenDragSortListView<T> extends FrameLayout {
    /**
     * Set in onFinishInflate, so it stays null until inflation finishes and in the layout editor
     * preview.
     */
    public DragSortListView m_listView;
    public ArrayAdapter<T> m_adapter;

    public ProgressBar m_progressView;
    public TextView m_noItemsText;
    public List<T> m_items;

    /**
     * Bound to the main looper so that the delayed highlight reset runs on the UI thread.
     */
    public Handler m_handler;
    /**
     * Position of the one row whose remove layout is showing, or null.
     */
    public Integer m_markedDeletedPosition;
    /**
     * Position of the row highlighted after insertItem, or null once the highlight is cleared.
     */
    public Integer m_newPosition;

    public OnChangedListListener<T> m_onChangedListListener;

    public CytefenDragSortListView(Context context) {
        super(context);
        init();
    }

    public CytefenDragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor preview nothing below is wired up, and these fields stay null.
        if (isInEditMode()) return;

        m_listView = findViewById(R.id.item_list_drag);
        m_listView.setDragEnabled(true);
        m_listView.setFloatAlpha(0.6f);
        m_listView.setVisibility(View.VISIBLE);

        // The controller finds the list view by id, so it needs the view tree that init attached.
        // The same object serves as both float view manager and touch listener.
        DragSortController dragSortController = new com.cytefen.android.activity.column.DragSortController(this);
        m_listView.setFloatViewManager(dragSortController);
        m_listView.setOnTouchListener(dragSortController);

        m_progressView = findViewById(R.id.item_list_progress);
        m_noItemsText = findViewById(R.id.item_list_empty_text);
        m_noItemsText.setText(getNoItemsText());
    }

    public void notifyDataSetChanged() {
        m_adapter.notifyDataSetChanged();
    }

    public void setOnCreateContextMenuListener(OnCreateContextMenuListener onCreateContextMenuListener) {
        m_listView.setOnCreateContextMenuListener(onCreateContextMenuListener);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        m_listView.setOnItemClickListener(onItemClickListener);
    }

    public void setOnChangedListListener(OnChangedListListener<T> onChangedListListener) {
        m_onChangedListListener = onChangedListListener;
    }

    public void setProgressShown(boolean shown) {
        m_progressView.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    public void setItems(List<T> items) {
        m_items = items;
        // A null or empty list shows the empty message; m_items is replaced even with null, and
        // the adapter then reports zero rows.
        m_noItemsText.setVisibility(items == null || items.isEmpty() ? View.VISIBLE : View.GONE);

        // Only the first call creates the adapter and the drop listener; later calls just refresh,
        // because the existing adapter reads the new list through m_items.
        if (m_adapter != null) {
            m_adapter.notifyDataSetChanged();
        }
        else {
            m_adapter = createAdapter();
            m_listView.setAdapter(m_adapter);

            DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    // A row dropped back onto its own position changes nothing and is not
                    // reported. Otherwise it moves by remove and then insert: moving from 0 to 2
                    // in [A, B, C] gives [B, C, A].
                    if (from != to) {
                        T item = m_adapter.getItem(from);
                        m_items.remove(from);
                        m_adapter.insert(item, to);
                        m_adapter.notifyDataSetChanged();
                        if (m_onChangedListListener != null) {
                            m_onChangedListListener.onMovedItem(from, to);
                        }
                    }
                }
            };
            m_listView.setDropListener(dropListener);
        }

        // Any pending spinner is hidden once items arrive.
        setProgressShown(false);
    }

    /**
     * Returns null before any items are set; otherwise an out-of-range position throws, as
     * List.get does.
     */
    public T getItem(int position) {
        if (m_items != null)
            return m_items.get(position);
        return null;
    }

    public void insertItem(int insertPoint, T item) {
        // The listener hears of the addition before the list itself changes.
        if (m_onChangedListListener != null) {
            m_onChangedListListener.onAddedItem(insertPoint, item);
        }
        m_adapter.insert(item, insertPoint);
        m_newPosition = insertPoint;
        // Update before scrolling so we add the view
        // first if needed
        m_adapter.notifyDataSetChanged();
        int itemCount = m_adapter.getCount();
        // Scrolls only when the item was appended at the end: inserting at 4 so the list now has 5
        // rows scrolls, while inserting at 2 does not.
        if (m_newPosition + 1 == itemCount) {
            m_listView.smoothScrollToPosition(itemCount);
        }

        // After three seconds the highlight is dropped and the rows redraw. A callback from an
        // earlier insert clears a newer highlight too, since both share this one field.
        m_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (m_newPosition != null) {
                    m_newPosition = null;
                    notifyDataSetChanged();
                }
            }
        }, 3000);
    }

    public void deleteItem(int deletePoint) {
        // As with insertItem, the listener is told before the list changes.
        if (m_onChangedListListener != null) {
            m_onChangedListListener.onRemovedItem(deletePoint);
        }
        // Removes by index, so this position is dropped even when equal items precede it.
        m_items.remove(deletePoint);
        notifyDataSetChanged();
    }

    public int getItemCount() {
        return m_adapter.getCount();
    }

    /**
     * Read once in onFinishInflate; subclasses can override it to change the empty-list message.
     */
    public String getNoItemsText() {
        return Assume.notNull(getContext()).getString(R.string.no_items);
    }

    /**
     * Hides the remove layouts directly in the visible rows instead of waiting for a redraw, and
     * DragSortController calls it on every touch-down. Child views are indexed relative to the
     * first visible position.
     */
    public void clearRemoveView() {
        if (m_markedDeletedPosition != null) {
            m_markedDeletedPosition = null;

            int first = m_listView.getFirstVisiblePosition();
            int last = m_listView.getLastVisiblePosition();

            for (int i = first; i <= last; i++) {
                View view = m_listView.getChildAt(i - first);
                if (view != null) {
                    View removeView = view.findViewById(R.id.remove_layout);
                    if (removeView != null) {
                        removeView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(Assume.notNull(getContext()));
        addView(Assume.notNull(inflater.inflate(R.layout.view_cytefen_dragsort_listview, null)));

        m_handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Marking a new position replaces any earlier mark, so only one row offers removal at a time.
     */
    public void markForDeletion(int pos) {
        m_markedDeletedPosition = pos;
        m_adapter.notifyDataSetChanged();
    }

    /**
     * Unlike the timed reset, this strips the background from the first child of each visible row
     * rather than redrawing the rows.
     */
    public void clearNewView() {
        if (m_newPosition != null) {
            m_newPosition = null;

            int first = m_listView.getFirstVisiblePosition();
            int last = m_listView.getLastVisiblePosition();

            for (int i = first; i <= last; i++) {
                ViewGroup layout = (ViewGroup) m_listView.getChildAt(i - first);
                if (layout != null) {
                    View box = layout.getChildAt(0);
                    if (box != null) {
                        box.setBackgroundResource(0);
                    }
                }
            }
        }
    }

    /**
     * Called only by the first setItems.
     */
    public abstract CytefenListAdapter createAdapter();

    public abstract class CytefenListAdapter extends ArrayAdapter<T> {
        public CytefenListAdapter(Context context, int resource) {
            super(context, resource);
        }

        /**
         * Count and items come from m_items rather than from the ArrayAdapter's own storage, and a
         * null list counts as empty.
         */
        @Override
        public final int getCount() {
            if (m_items == null) {
                return 0;
            } else {
                return m_items.size();
            }
        }

        @Override
        public final T getItem(int position) {
            return m_items.get(position);
        }

        /**
         * insert and remove change m_items without notifying, so callers call notifyDataSetChanged
         * themselves.
         */
        @Override
        public void insert(T item, int position) {
            m_items.add(position, item);
        }

        @Override
        public void remove(T item) {
            // List.remove(Object) drops only the first equal item.
            m_items.remove(item);
        }

        public abstract View getRowView(int position, View convertView, ViewGroup parent);

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // getRowView must return a ViewGroup that contains a view with id remove_layout, or
            // the cast or the visibility calls below throw.
            ViewGroup view = (ViewGroup)getRowView(position, convertView, parent);

            View removeLayout = view.findViewById(R.id.remove_layout);
            if (m_markedDeletedPosition != null && m_markedDeletedPosition == position) {
                removeLayout.setVisibility(View.VISIBLE);
                // The click clears the mark before deleting; position is the one captured when
                // this row was bound.
                removeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        m_markedDeletedPosition = null;
                        deleteItem(position);
                    }
                });
            } else {
                removeLayout.setVisibility(View.GONE);
            }

            // Tints only the row at the inserted position; every other row has its background
            // reset, because recycled views may still carry the tint.
            if (m_newPosition != null && m_newPosition == position) {
                view.setBackgroundColor(Assume.notNull(getResources()).getColor(R.color.impact_blue_opacity_12));
            } else {
                view.setBackgroundResource(0);
            }

            return view;
        }
    }

    public interface OnChangedListListener<T> {
        void onDraggingHorizontally(int pos);
        void onAddedItem(int position, T addedItem);
        void onMovedItem(int from, int to);
        void onRemovedItem(int position);
        void onTapped();
    }
}
