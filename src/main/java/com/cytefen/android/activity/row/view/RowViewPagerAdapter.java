/*
 * Supplies the RowView pages of RowViewPager, one per page position, and binds each to a row.
 * Views and row adapters are kept in two separate pools: destroyItem returns both, and
 * instantiateItem takes the last one added from each pool or builds a new one. Each page is tagged
 * with its row view model index, which RowViewPager uses to find it. getItemPosition keeps pages
 * whose row index is still valid and removes the rest when the set is notified.
 */
package com.cytefen.android.activity.row.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.cytefen.android.R;
import com.cytefen.android.activity.row.OnEditListener;
import com.cytefen.android.activity.row.RowEditorController;
import com.cytefen.android.framework.providers.UserSettingsProvider;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.repositories.contacts.ContactsRepository;
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository;
import com.cytefen.android.util.KeyboardUtil;
import com.cytefen.android.widgets.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

public final class RowViewPagerAdapter extends PagerAdapter
{
    public final Context m_context;
    public final Handler m_handler;
    /**
     * Views are pooled apart from adapters because onDataSourceUpdated clears only the adapter
     * pool, and pooled views hold no adapter.
     */
    public final List<RowView> m_recycledViews;
    public final List<RowViewAdapter> m_recycledRowViewAdapters;
    public final BitmapCache m_bitmapCache;
    public final UserSettingsProvider m_userSettingsProvider;
    public final ContactsRepository m_contactsRepository;
    public final ContactsSearchRepository m_contactsSearchRepository;
    public final OnEditListener m_onEditListener;

    public RowEditorController.DataSource m_dataSource;
    public final AsyncImageView.ImageDisplayCache m_imageDisplayCache;

    public RowViewPagerAdapter(Context context,
            RowEditorController.DataSource dataSource,
            AsyncImageView.ImageDisplayCache imageDisplayCache,
            BitmapCache bitmapCache,
            UserSettingsProvider userSettingsProvider,
            ContactsRepository contactsRepository,
            ContactsSearchRepository contactsSearchRepository,
            Handler handler,
            OnEditListener onEditListener)
    {
        m_context = context;
        m_dataSource = dataSource;
        m_imageDisplayCache = imageDisplayCache;
        m_onEditListener = onEditListener;
        m_recycledViews = new ArrayList<>();
        m_recycledRowViewAdapters = new ArrayList<>();
        m_bitmapCache = bitmapCache;
        m_userSettingsProvider = userSettingsProvider;
        m_contactsRepository = contactsRepository;
        m_contactsSearchRepository = contactsSearchRepository;
        m_handler = handler;
    }

    /**
     * Swaps the reference and drops pooled adapters built on the old source. Nothing is notified
     * here.
     */
    public void onDataSourceUpdated(RowEditorController.DataSource dataSource)
    {
        m_dataSource = dataSource;
        // Pooled adapters were built on the old source, so they are dropped and new ones get
        // created. Live pages are updated by RowViewPager itself.
        m_recycledRowViewAdapters.clear();
    }

    @Override
    public int getCount()
    {
        // Page count comes from the data source and may differ from the number of rows.
        return m_dataSource.getPageCount();
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position)
    {
        RowView rowView;
        if (!m_recycledViews.isEmpty())
            rowView = m_recycledViews.remove(m_recycledViews.size() - 1);
        else
        {
            LayoutInflater inflater = LayoutInflater.from(m_context);
            rowView = (RowView)inflater.inflate(R.layout.view_single_row, container, false);
            // The scroll listener is added only when a view is inflated, so a reused view keeps
            // exactly one listener. Dragging a row's list closes the edit menu and hides the
            // keyboard.
            rowView.addOnScrollListener(new RecyclerView.OnScrollListener()
            {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)
                {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                    {
                        m_onEditListener.onDismissCellEditModeMenu();
                        KeyboardUtil.hideKeyboardFromView(recyclerView);
                    }
                }
            });
        }

        RowViewAdapter adapter;
        if (!m_recycledRowViewAdapters.isEmpty())
        {
            adapter = m_recycledRowViewAdapters.remove(m_recycledRowViewAdapters.size() - 1);
        }
        else
        {
            adapter = new RowViewAdapter(m_handler, m_dataSource, m_imageDisplayCache, m_bitmapCache, m_userSettingsProvider, m_contactsRepository, m_contactsSearchRepository, m_onEditListener);
        }
        // The row index is set on the adapter before it is attached, so the first bind already
        // shows this row.
        int rowViewModelIndex = m_dataSource.getRowViewModelIndexFromPagePosition(position);
        adapter.onDataChanged();
        adapter.setRow(rowViewModelIndex);
        rowView.setAdapter(adapter);
        // The tag is an Integer compared with equals by findViewWithTag, so RowViewPager can look
        // the page up by row index.
        rowView.setTag(rowViewModelIndex);
        container.addView(rowView);
        // The view itself serves as the page key, which isViewFromObject checks by identity.
        return rowView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
    {
        RowView rowView = (RowView)object;
        container.removeView(rowView);
        RowViewAdapter adapter = (RowViewAdapter)rowView.getAdapter();
        m_recycledRowViewAdapters.add(adapter);
        // Detaching the adapter leaves the pooled view empty until the next instantiateItem
        // attaches an adapter.
        rowView.setAdapter(null);
        m_recycledViews.add(rowView);
    }

    @Override
    public int getItemPosition(@NonNull Object object)
    {
        RowView rowView = (RowView)object;
        RowViewAdapter rowViewAdapter = (RowViewAdapter)rowView.getAdapter();
        int rowViewModelIndex = rowViewAdapter.getRowViewModelIndex();
        // POSITION_NONE makes ViewPager destroy the page on the next notifyDataSetChanged, for
        // example when its row was deleted. A still-valid row keeps its page and position.
        return m_dataSource.isValidRowViewModelIndex(rowViewModelIndex) ?
            POSITION_UNCHANGED : POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object)
    {
        return view == object;
    }
}
