/*
 * A FrameLayout that shows the sheet's visible rows as a list inside a pull-to-refresh container,
 * with a text shown when there are no rows. onFinishInflate wires the children by id, and load
 * supplies GridViewModelData. The inner adapter reads rows from m_data.getVisibleRows() on every
 * call instead of holding its own copy, so notifyDataSetChanged is enough to refresh it. Row
 * actions, scrolling and refresh go to listeners set through the setters. A DisplayCache built in
 * the constructor holds the dashed cut-line paint that every RowView is given.
 */
package com.cytefen.android.activity.sheet.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cytefen.android.R;
import com.cytefen.android.activity.sheet.viewmodel.GridRow;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModelData;
import com.cytefen.android.activity.sheet.viewmodel.RowViewModel;
import com.cytefen.android.activity.sheet.viewmodel.grid.RowIndexCell;
import com.cytefen.android.util.Assume;

import java.util.List;

public class PrimaryColumnListView extends FrameLayout
{
    public interface ScrollListener
    {
        void onScroll(int totalRowCount, int visibleRowCount, int firstVisibleIndex);
    }

    public interface RowActionListener
    {
        void onRowSelected(@NonNull final RowViewModel model);
        void onRowExpanded(@NonNull final GridRow gridRow);
        void onRowLongPress(@NonNull final RowViewModel model);
    }

    /**
     * The view fields below are set only in onFinishInflate, so they stay null before it runs and
     * in edit mode.
     */
    public ListView m_listView;
    public SwipeRefreshLayout m_swipeContainer;
    public TextView m_noItemsText;
    /**
     * Stays null until load. Until then getItems returns null and the adapter reports zero rows.
     */
    public GridViewModelData m_data;
    public ScrollListener m_scrollListenerInternal;
    public RowView.ActionListener m_rowActionListener;
    public SwipeRefreshLayout.OnRefreshListener m_refreshListener;

    public PrimaryColumnListAdapter m_adapter;  // TODO: can we just handle this in the view instead of via a listView Adapter?

    public DisplayCache m_displayCache;

    public PrimaryColumnListView(final Context context)
    {
        super(context);
        init(context);
    }

    public PrimaryColumnListView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public final void init(@NonNull final Context context)
    {
        m_displayCache = new DisplayCache(context);
    }

    public void setScrollListener(@Nullable final ScrollListener scrollListener)
    {
        m_scrollListenerInternal = scrollListener;
    }

    public void setRowActionListener(@NonNull final RowActionListener listener)
    {
        // A RowView receives this listener only when getView first creates it, so rows created
        // before this call keep the old listener. Set it before the first load.
        m_rowActionListener = new RowView.ActionListener()
        {
            @Override
            public void onRowClick(RowViewModel rowViewModel)
            {
                listener.onRowSelected(rowViewModel);
            }

            @Override
            public void onRowLongClick(RowViewModel rowViewModel)
            {
                listener.onRowLongPress(rowViewModel);
            }

            @Override
            public void onExpandCollapseClicked(GridRow row)
            {
                listener.onRowExpanded(row);
            }
        };
    }

    public void setOnRefreshListener(@Nullable SwipeRefreshLayout.OnRefreshListener listener)
    {
        m_refreshListener = listener;
    }

    /**
     * Needs onFinishInflate to have run, because it uses m_noItemsText and m_listView. The first
     * call creates and attaches the adapter; later calls only notify it.
     */
    public void load(@NonNull final GridViewModelData data)
    {
        m_data = data;

        List<RowViewModel> items = getItems();
        // The empty text is shown when the row list is null or empty.
        m_noItemsText.setVisibility((items != null && !items.isEmpty()) ? View.GONE : View.VISIBLE);

        if (m_adapter != null)
        {
            m_adapter.notifyDataSetChanged();
        }
        else
        {
            m_adapter = new PrimaryColumnListAdapter(getContext());
            m_listView.setAdapter(m_adapter);
        }
    }

    public void setRefreshing(boolean isRefreshing)
    {
        m_swipeContainer.setRefreshing(isRefreshing);
    }

    public void clearSelectionForRow(final int rowViewModelIndex)
    {
        // TODO implement
    }

    public void onCutRowIndexChanged()
    {
        // Refresh the adapter if we're visible.
        if (getVisibility() == View.VISIBLE)
        {
            if (m_adapter != null)
            {
                m_adapter.notifyDataSetChanged();
            }
        }
    }

    public void scrollToTop()
    {
        // A duration of 0 jumps straight to the first row at offset 0.
        m_listView.smoothScrollToPositionFromTop(0, 0, 0);
    }

    public void smoothScrollToRow(final int rowViewModelIndex)
    {
        // Row indexes match list positions because the adapter serves the visible rows in order.
        m_listView.smoothScrollToPosition(rowViewModelIndex);
    }

    public void instantScrollToRow(final int rowViewModelIndex)
    {
        m_listView.setSelection(rowViewModelIndex);
    }

    /**
     * Called after the layout is inflated.
     */
    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();
        // In edit mode (the layout preview) it returns before wiring, leaving the child fields
        // null.
        if (isInEditMode())
        {
            return;
        }

        m_swipeContainer = findViewById(R.id.swipe_container);
        m_swipeContainer.setOnRefreshListener(() ->
        {
            // The spinner is stopped before the external listener runs, so it stays visible only
            // if that listener calls setRefreshing(true).
            setRefreshing(false);

            if (m_refreshListener != null)
            {
                m_refreshListener.onRefresh();
            }

        });
        m_swipeContainer.setSize(SwipeRefreshLayout.LARGE);
        // The spinner is not scaled, starts at 0 and ends at the configured offset in pixels.
        m_swipeContainer.setProgressViewOffset(
                false,
                0,
                getResources().getDimensionPixelSize(R.dimen.swipe_to_refresh_spinner_ending_position_offset)
        );

        m_listView = findViewById(R.id.item_list);
        m_listView.setNestedScrollingEnabled(true);
        m_listView.setOnScrollListener(m_absListViewOnScrollListener);

        m_noItemsText = findViewById(R.id.item_list_empty_text);
        m_noItemsText.setText(Assume.notNull(getContext()).getString(R.string.no_rows));
    }

    public final AbsListView.OnScrollListener m_absListViewOnScrollListener = new AbsListView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            if (m_scrollListenerInternal != null)
            {
                // The order is rearranged: AbsListView gives first, visible, total, while
                // ScrollListener takes total, visible, first.
                m_scrollListenerInternal.onScroll(totalItemCount, visibleItemCount, firstVisibleItem);
            }
        }
    };

    public final class PrimaryColumnListAdapter extends ArrayAdapter<RowViewModel>
    {
        public PrimaryColumnListAdapter(final Context context)
        {
            super(context, R.layout.view_sheet_list_view_line);
        }

        @Override public View getView(final int position, final View convertView, final ViewGroup parent)
        {
            RowView rowView;

            // Recycled rows are reused as they are; only a newly inflated RowView gets the display
            // cache and action listener.
            if (convertView != null)
            {
                rowView = (RowView)convertView;
            }
            else
            {
                rowView = RowView.inflate(getContext(), null);
                rowView.init(m_displayCache, m_rowActionListener);
            }

            final RowViewModel row = getItem(position);
            rowView.setRow(row, m_data.getCutFlags(row));

            TextView tv = rowView.findViewById(R.id.text_line_number);
            // Cell 0 of every row is cast to RowIndexCell, and its measured font size is applied
            // to the line number in pixels.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((RowIndexCell)row.getCell(0)).getMeasuredFontSize());

            return rowView;
        }

        @Override
        public int getCount()
        {
            List<RowViewModel> items = getItems();
            return (items == null) ? 0 : items.size();
        }

        @Override
        public RowViewModel getItem(final int position)
        {
            final List<RowViewModel> items = getItems();
            return (items == null) ? null : items.get(position);
        }

        @Override
        public void insert(@Nullable final RowViewModel object, final int index)
        {
            // Insert and remove change the list returned by getVisibleRows, not the ArrayAdapter's
            // own storage. They do nothing when no data is loaded and do not notify.
            if (getItems() != null)
            {
                getItems().add(index, object);
            }
        }

        @Override
        public void remove(@Nullable final RowViewModel object)
        {
            if (getItems() != null)
            {
                getItems().remove(object);
            }
        }
    }

    @Nullable
    private List<RowViewModel> getItems()
    {
        return (m_data == null) ? null : m_data.getVisibleRows();
    }

    /**
     * Used to cache values used while rendering.
     */
    public static final class DisplayCache
    {
        public final Paint m_cutLinePaint;

        public DisplayCache(final Context context)
        {
            m_cutLinePaint = createCutLinePaint(context);
        }

        public Paint getCutLinePaint()
        {
            return m_cutLinePaint;
        }

        /**
         * Reads the color, stroke width and dash lengths from resources, and recycles the
         * TypedArray once it has been read. An entry that is not a dimension becomes 0.
         * DashPathEffect takes alternating on and off lengths and requires an even count of at
         * least two, so the array resource must provide that.
         */
        public final Paint createCutLinePaint(final Context context)
        {
            Resources res = context.getResources();

            int color = ResourcesCompat.getColor(res, R.color.list_row_cut_line_color, context.getTheme());

            int lineWidth = res.getDimensionPixelSize(R.dimen.list_row_cut_line_stroke_width);

            TypedArray dashPatternArray = Assume.notNull(res.obtainTypedArray(R.array.list_row_cut_line_dash_pattern));
            int lenPattern = dashPatternArray.length();
            float[] dashPattern = new float[lenPattern];
            for (int i = 0; i < lenPattern; i++)
            {
                float dash = dashPatternArray.getDimension(i, 0.0f);
                dashPattern[i] = dash;
            }
            dashPatternArray.recycle();

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(color);
            paint.setStrokeWidth(lineWidth);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.SQUARE);
            paint.setPathEffect(new DashPathEffect(dashPattern, 0));

            return paint;
        }
    }
}
