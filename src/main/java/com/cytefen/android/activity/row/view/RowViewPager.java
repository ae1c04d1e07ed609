/*
 * Pages left and right through rows, each page being a RowView whose RowViewAdapter lists that
 * row's columns. The data-taking init must run before any paging or data call, because it sets the
 * data source, registers a bitmap load callback and installs a RowViewPagerAdapter. Pages are
 * found by a tag equal to their row view model index. Data, lock and image notifications are
 * passed on to the adapters of the pages currently attached. A page change listener tracks
 * dragging, hides the keyboard and carries the vertical scroll position over to the newly selected
 * page. close removes the bitmap callback.
 */
package com.cytefen.android.activity.row.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.cytefen.android.activity.row.OnEditListener;
import com.cytefen.android.activity.row.RowEditorController;
import com.cytefen.android.framework.providers.UserSettingsProvider;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.framework.util.ScaleType;
import com.cytefen.android.repositories.contacts.ContactsRepository;
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.KeyboardUtil;
import com.cytefen.android.widgets.AsyncImageView;

/**
 * Custom view pager for paging through a single row via column editor line and
 * paging left and right through rows.
 */
public class RowViewPager extends ViewPager
{
    public interface OnRowPagedListener
    {
        /**
         * Notify listeners that the row at the specified page selection
         * index has changed.
         *
         * @param rowViewModelIndex current page
         */
        void onRowSelected(int rowViewModelIndex);

        /**
         * Notify listeners that the user is dragging the paged row view.
         */
        void onDragging();

        /**
         * When this returns true, onRowSelected and onDragging are not called.
         */
        boolean isDestroyed();

        /**
         * Checked by both setCurrentItem overloads, and the page changes only when it returns
         * true.
         */
        boolean shouldAllowPageSelection(int rowPosition);
    }

    /**
     * Set only by the page change listener registered in init().
     */
    public boolean m_isDragging;
    public RowEditorController.DataSource m_dataSource;
    public BitmapCache m_bitmapCache;
    /**
     * Kept so that close can remove exactly the callback instance that was registered.
     */
    public BitmapCache.LoadCallback m_bitmapLoadCallback;
    public OnRowPagedListener m_onRowPagedListener;
    /**
     * Pushed to every attached page on change and reapplied to each newly selected page.
     */
    public boolean m_temporarilyLocked;

    public RowViewPager(Context context)
    {
        super(context);
        // The no-argument init only registers the page change listener. Data and adapter wiring
        // come later through the other init.
        init();
    }

    public RowViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public void init(RowEditorController.DataSource dataSource,
            AsyncImageView.ImageDisplayCache imageDisplayCache,
            BitmapCache bitmapCache,
            UserSettingsProvider userSettingsProvider,
            ContactsRepository contactsRepository,
            ContactsSearchRepository contactsSearchRepository,
            Handler handler,
            OnEditListener onEditListener)
    {
        m_dataSource = dataSource;

        m_bitmapCache = bitmapCache;
        // Only loads with the Simple scale type trigger a redraw, and other scale types are
        // ignored.
        m_bitmapLoadCallback = (imageId, cardWidthPx, cardHeightPx, scaleType) -> {
            if (scaleType == ScaleType.Simple)
                notifyImageChanged(imageId);
        };
        m_bitmapCache.addLoadCallback(m_bitmapLoadCallback);
        setAdapter(new RowViewPagerAdapter(getContext(), dataSource, imageDisplayCache, bitmapCache, userSettingsProvider, contactsRepository, contactsSearchRepository, handler, onEditListener));
    }

    /**
     * Running close a second time does nothing because the cache reference is already null.
     */
    public void close()
    {
        if (m_bitmapCache != null)
        {
            m_bitmapCache.removeLoadCallback(m_bitmapLoadCallback);
            m_bitmapCache = null;
        }
        m_bitmapLoadCallback = null;
    }

    /**
     * Each attached page's adapter has its lock flag reset to false before it rebinds. The pager
     * adapter is then notified so that pages for rows that are no longer valid get removed.
     */
    public void notifyDataSetChanged()
    {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i)
        {
            RowView rowView = (RowView)getChildAt(i);
            RowViewAdapter rowViewAdapter = (RowViewAdapter)rowView.getAdapter();
            rowViewAdapter.notifyChangeTemporarilyLocked(false);
            rowViewAdapter.notifyDataSetChanged();
        }
        Assume.notNull((RowViewPagerAdapter)getAdapter()).notifyDataSetChanged();
    }
    /**
     * Pass the updated data source to the row adapters and the pager adapter.
     * @param dataSource updated DataSource
     */
    public void onDataSourceUpdated(RowEditorController.DataSource dataSource)
    {

        // Only attached pages are reached here. Pages created later get the new source through the
        // pager adapter, which also drops its pooled row adapters.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i)
        {
            RowView rowView = (RowView)getChildAt(i);
            RowViewAdapter rowViewAdapter = (RowViewAdapter)rowView.getAdapter();
            rowViewAdapter.onDataSourceUpdated(dataSource);
        }
        Assume.notNull((RowViewPagerAdapter)getAdapter()).onDataSourceUpdated(dataSource);
    }

    public void notifyDataChanged(int rowViewModelIndex, @SuppressWarnings("SameParameterValue") final int columnViewModelIndex)
    {
        // Tags are row view model indexes set in instantiateItem, so this finds the page only if
        // that row is currently instantiated.
        final RowView rowView = findViewWithTag(rowViewModelIndex);
        if (rowView == null)
            return;

        // The refresh is deferred. It then runs only if the pager is still attached and the same
        // RowView still carries this row's tag, since the page may have been recycled for another
        // row in the meantime.
        getHandler().post(() -> {
            // Make sure the rowView still exists in the view hierarchy
            // while running a deferred notifyItemChanged.
            if (!ViewCompat.isAttachedToWindow(RowViewPager.this))
                return;

            RowView freshRow = findViewWithTag(rowViewModelIndex);
            if (rowView == freshRow)
            {
                // The column index is turned into a list position at the time the runnable runs,
                // using the current data source.
                int itemPosition = Assume.notNull(m_dataSource).getItemPositionFromColumnViewModelIndex(columnViewModelIndex);
                rowView.getAdapter().notifyItemChanged(itemPosition);
            }
        });
    }

    @SuppressWarnings("unused")
    public ICellEditView getCellEditView(final int columnViewModelIndex)
    {
        // Find the CellEditView that corresponds to the current row & column
        int rowPagePosition = getCurrentItem();
        // Current page position goes to the row index, and the row index goes to the tagged page.
        // null is returned if that page is not instantiated.
        int rowViewModelIndex = Assume.notNull(m_dataSource).getRowViewModelIndexFromPagePosition(rowPagePosition);

        RowView rowView = findViewWithTag(rowViewModelIndex);
        if (rowView != null)
        {
            return rowView.getCellEditView(columnViewModelIndex);
        }

        return null;
    }

    /**
     * Set the listener to be notified of row paged events.
     *
     * @param onRowPagedListener listener
     */
    public void setOnRowPagedListener(OnRowPagedListener onRowPagedListener)
    {
        m_onRowPagedListener = onRowPagedListener;
    }

    public void changeTemporarilyLocked(boolean temporarilyLocked)
    {
        m_temporarilyLocked = temporarilyLocked;

        int childCount = getChildCount();

        for (int i = 0; i < childCount; ++i)
        {
            RowView rowView = (RowView)getChildAt(i);
            rowView.changeTemporarilyLocked(m_temporarilyLocked);
        }
    }

    // Only change the page when the listener allows it
    @Override
    public void setCurrentItem(int item)
    {
        // m_onRowPagedListener must be set before any page change, because it is used here without
        // a null check.
        if (m_onRowPagedListener.shouldAllowPageSelection(item))
        {
            super.setCurrentItem(item);
        }
    }

    // Same here
    @Override
    public void setCurrentItem(int item, boolean smoothScroll)
    {
        if (m_onRowPagedListener.shouldAllowPageSelection(item))
        {
            super.setCurrentItem(item, smoothScroll);
        }
    }

    /**
     * Check if the user is dragging the rows.
     *
     * @return true if dragging
     */
    public boolean isDragging()
    {
        return m_isDragging;
    }

    public final void init()
    {
        addOnPageChangeListener(new OnPageChangeListener()
        {
            public int m_verticalScrollTopPosition;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                // Do nothing
            }

            @Override
            public void onPageSelected(int position)
            {
                // The listener is told about the selection only when the page's RowView is found.
                int rowViewModelIndex = Assume.notNull(m_dataSource).getRowViewModelIndexFromPagePosition(position);
                RowView rowView = findViewWithTag(rowViewModelIndex);
                if (rowView != null)
                {
                    rowView.changeTemporarilyLocked(m_temporarilyLocked);
                    rowView.scrollToTopPosition(m_verticalScrollTopPosition);
                    if (m_onRowPagedListener != null && !m_onRowPagedListener.isDestroyed())
                    {
                        m_onRowPagedListener.onRowSelected(rowViewModelIndex);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                // Any other state, whether idle or settling, clears the dragging flag.
                if (state == ViewPager.SCROLL_STATE_DRAGGING)
                {
                    m_isDragging = true;
                    int currentRowViewModelIndex = Assume.notNull(m_dataSource).getRowViewModelIndexFromPagePosition(getCurrentItem());
                    RowView currentRowView = findViewWithTag(currentRowViewModelIndex);
                    if (currentRowView != null)
                    {
                        // The first child is the topmost laid-out line, and its layout position is
                        // the index of the first visible column line.
                        View childAt = currentRowView.getChildAt(0);
                        m_verticalScrollTopPosition = currentRowView.getChildLayoutPosition(childAt);
                    }
                    KeyboardUtil.hideKeyboardFromView(RowViewPager.this);
                    if (m_onRowPagedListener != null && !m_onRowPagedListener.isDestroyed())
                    {
                        m_onRowPagedListener.onDragging();
                    }
                }
                else
                {
                    m_isDragging = false;
                }
            }
        });
    }

    /**
     * Only attached pages are reached. Pages created later bind fresh cells anyway.
     */
    public final void notifyImageChanged(String imageId)
    {
        final int count = getChildCount();
        for (int i = 0; i < count; ++i)
        {
            final RowView rowView = (RowView)getChildAt(i);
            final RowViewAdapter rowViewAdapter = (RowViewAdapter)rowView.getAdapter();
            rowViewAdapter.notifyImageChanged(imageId);
        }
    }
}
