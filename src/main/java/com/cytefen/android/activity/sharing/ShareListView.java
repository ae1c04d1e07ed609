/*
 * Shows the people an item is shared with as a vertical list of rows, each with a face, access
 * level, name and email. setItems must run first: it takes the shares, image cache, tap listener
 * and decoration bitmaps from a ShareInfoDelegate, wraps each share in a SharePresentation, sorts
 * the list by the current strategy and then attaches or refreshes the adapter. The sorted list
 * m_presentationShares is read by the adapter, the row tap handler, the side index and
 * highlightItem, so every change to it is followed by an adapter notification. updateItem and
 * highlightItem replace or remove one row and tint it briefly, while onSortingStrategyChosen
 * reorders the list and rebuilds the side alphabet.
 */
package com.cytefen.android.activity.sharing;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytefen.android.R;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.activity.sharing.ShareController.SortStrategy;
import com.cytefen.android.contacts.model.Share;
import com.cytefen.android.contacts.views.FaceView;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.util.StringUtil;
import com.cytefen.android.widgets.HorizontalDividerDecoration;
import com.cytefen.android.widgets.sidealphabet.AlphabeticalIndex;
import com.cytefen.android.widgets.sidealphabet.SideAlphabeticalView;
import com.cytefen.smsheet.AccessLevel;
import com.cytefen.smsheet.IndexedCollator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A RecyclerView that presents the given list of shares in item share context.
 */
public class ShareListView extends RecyclerView
{
    /**
     * Copied from the delegate in setItems and read by shouldPresentWorkspaceOwnerShareAsAdmin, so
     * it must be set before the shares are wrapped.
     */
    private boolean m_isWorkspaceSharing;
    /**
     * Sorted rows backing the adapter; null until setItems runs, which updateItem and
     * onSortingStrategyChosen check before touching it.
     */
    private List<SharePresentation> m_presentationShares;
    private ShareListAdapter m_shareListAdapter;
    private BitmapCache m_bitmapCache;
    private UpdateShareListener m_updateShareListener;
    private IndexedCollator m_indexedCollator;
    private SideAlphabeticalView m_sideAlphabeticalView;
    private SortStrategy m_sortStrategy;
    /**
     * Person id of the row currently tinted; bindValue compares each row's id against it, and the
     * delayed reset in highlightItem clears it.
     */
    private String m_highlightId;
    /** Background to paint group face so that transparent pixels in the face don't show any icons */
    private int m_groupFaceViewBackgroundColor;
    /**
     * Decoded once in setItems and wrapped in a new BitmapDrawable for each bound row; item-scope
     * shares get m_itemDecoration and all others get m_workspaceDecoration.
     */
    private Bitmap m_itemDecoration;
    private Bitmap m_workspaceDecoration;

    @SuppressWarnings("unused")
    public ShareListView(Context context)
    {
        super(context);
        init(context);
    }

    @SuppressWarnings("unused")
    public ShareListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    @SuppressWarnings("unused")
    public ShareListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        setHasFixedSize(true);
        setLayoutManager(new LinearLayoutManager(context));
        setItemAnimator(new DefaultItemAnimator());
        // horizontal dividers
        addItemDecoration(new HorizontalDividerDecoration(context));
        setBackgroundResource(R.color.very_light_grey);
        m_indexedCollator = IndexedCollator.createInstance(Locale.getDefault());
        // Permission order is the default until onSortingStrategyChosen changes it; setItems sorts
        // with whatever strategy is current.
        m_sortStrategy = SortStrategy.PERMISSION;
        m_groupFaceViewBackgroundColor = ResourcesCompat.getColor(getResources(), R.color.white_bg, context.getTheme());
        m_highlightId = null;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

    }

    /**
     * Replaces or removes the row at index after a share changed, a null share meaning removal.
     * Returns false only when no list is loaded or index is past the end, and returns true with no
     * change when the row at index now holds a different person id. A replaced row takes the
     * share's own access level without the owner-as-admin presentation that setItems applies, and
     * is redrawn through highlightItem.
     */
    public boolean updateItem(Share share, String id, int index)
    {
        // no list loaded or index out of range
        if (m_presentationShares == null || index >= m_presentationShares.size())
        {
            return false;
        }

        // the item at this index is no longer the given share
        if (!id.equals(m_presentationShares.get(index).getPerson().getId()))
        {
            return true;
        }

        // id is compared with equals above, so it must be non-null even when the share is.
        if (share == null)
        {
            m_presentationShares.remove(index);
            m_shareListAdapter.notifyDataSetChanged();
        }
        else
        {
            m_presentationShares.set(index, new SharePresentation(share, share.getAccessLevel(), false));
            highlightItem(id, index);
        }
        return true;
    }

    /**
     * Marks id as highlighted and, if the row at index still holds that id, rebinds it so
     * bindValue paints the tint and schedules the reset described below. If index points at
     * another person the highlight is cleared at once and nothing is rebound. Must be called after
     * setItems has loaded the list.
     */
    public void highlightItem(String id, int index)
    {
        // Set before the range check, so an out-of-range index still leaves id as the highlight
        // for any later bind of that person's row.
        m_highlightId = id;

        // index out of range
        if (index >= m_presentationShares.size())
        {
            return;
        }

        if (id.equals(m_presentationShares.get(index).getPerson().getId()))
        {
            if (m_shareListAdapter != null && index < m_shareListAdapter.getItemCount())
            {
                m_shareListAdapter.notifyItemChanged(index);
            }

            // After 1000 ms the highlight is dropped, if it is still this id, and the row that now
            // holds the id is rebound, so bindValue paints it back to the plain background.
            postDelayed(() -> {
                // A later highlight for another id replaces m_highlightId, so this reset then does
                // nothing and the later call's own reset clears it.
                if (id.equals(m_highlightId))
                {
                    m_highlightId = null;
                    // Searches by id instead of reusing index because a resort or removal during
                    // the delay may have moved the row.
                    for (int i = 0; i < m_presentationShares.size(); i++)
                    {
                        if (id.equals(m_presentationShares.get(i).getPerson().getId()))
                        {
                            m_shareListAdapter.notifyItemChanged(i);
                        }
                    }
                }
            }, 1000);
        }
        else
        {
            m_highlightId = null;
        }
    }

    /**
     * The adapter is created only on the first call; later calls reuse it and refresh every row.
     * The list is sorted before it replaces m_presentationShares, so the adapter never sees
     * unsorted rows. Both decoration drawables are cast to BitmapDrawable, so the delegate's id
     * must name a bitmap resource.
     */
    public void setItems(ShareInfoDelegate shareInfoDelegate)
    {
        m_bitmapCache = shareInfoDelegate.getBitmapCache();
        m_updateShareListener = shareInfoDelegate.getUpdateShareListener();
        // Set before the loop because shouldPresentWorkspaceOwnerShareAsAdmin reads it for each
        // share.
        m_isWorkspaceSharing = shareInfoDelegate.isWorkspaceSharing();

        List<SharePresentation> presentationShares = new ArrayList<>();

        for (Share share : shareInfoDelegate.getShares())
        {
            // Workspace owner is presented as admin when sharing an item
            presentationShares.add(shouldPresentWorkspaceOwnerShareAsAdmin(share)
                    ? new SharePresentation(share, AccessLevel.Admin, false)
                    : new SharePresentation(share, share.getAccessLevel(), false));
        }

        sort(presentationShares, m_sortStrategy);
        m_presentationShares = presentationShares;

        if (m_shareListAdapter == null)
        {
            m_shareListAdapter = new ShareListAdapter();
            setAdapter(m_shareListAdapter);
        }
        else
        {
            m_shareListAdapter.notifyDataSetChanged();
        }

        int decorationId = shareInfoDelegate.getItemDecorationId();
        Resources.Theme theme = getContext().getTheme();
        m_itemDecoration = ((BitmapDrawable)getResources().getDrawable(decorationId, theme)).getBitmap();
        m_workspaceDecoration = ((BitmapDrawable)getResources().getDrawable(R.drawable.ic_sharing_small_workspace, theme))
                .getBitmap();

        // Runs last, after m_presentationShares is assigned, because the sidebar decides
        // visibility from the list's size.
        setUpSideAlphabeticalView(shareInfoDelegate.getSideAlphabeticalView());
    }

    /**
     * True only for an Owner share that is not item-scoped while an item, not a workspace, is
     * being shared; for example an Owner with workspace scope and m_isWorkspaceSharing false gives
     * true, and setItems shows that row as Admin.
     */
    public boolean shouldPresentWorkspaceOwnerShareAsAdmin(Share share)
    {
        return share.getAccessLevel() == AccessLevel.Owner && !share.isItemScopeShare() && !m_isWorkspaceSharing;
    }

    /**
     * Stores the strategy even when no list is loaded, so the next setItems sorts by it; otherwise
     * resorts in place, refreshes every row and rebuilds the side index for the new order.
     */
    public void onSortingStrategyChosen(SortStrategy sortStrategy)
    {
        m_sortStrategy = sortStrategy;

        if (m_presentationShares == null)
        {
            // The user has selected a sort option before the shares have actually been loaded
            return;
        }

        sort(m_presentationShares, m_sortStrategy);
        m_shareListAdapter.notifyDataSetChanged();
        setUpSideAlphabeticalView(m_sideAlphabeticalView);
    }

    public SortStrategy getSortStrategy()
    {
        return m_sortStrategy;
    }

    /**
     * Sorts in place: NAME and EMAIL use the SharePresentation comparators, and any other value,
     * PERMISSION included, falls back to SharePresentation's natural ordering.
     */
    private void sort(List<SharePresentation> shares, SortStrategy strategy)
    {
        if (strategy == SortStrategy.NAME)
        {
            Collections.sort(shares, new SharePresentation.ShareNameComparator());
        }
        else if (strategy == SortStrategy.EMAIL)
        {
            Collections.sort(shares, new SharePresentation.ShareEmailComparator());
        }
        else
        {
            //Group by permission level
            Collections.sort(shares);
        }
    }

    /**
     * Receives a tapped row's presentation together with its adapter position at the moment of the
     * tap.
     */
    public interface UpdateShareListener
    {
        void updateShare(SharePresentation share, int index);
    }

    /**
     * Supplies everything setItems needs; setItems reads each of these once per call.
     */
    public interface ShareInfoDelegate
    {
        Collection<Share> getShares();

        BitmapCache getBitmapCache();

        UpdateShareListener getUpdateShareListener();

        boolean isWorkspaceSharing();

        @DrawableRes int getItemDecorationId();

        SideAlphabeticalView getSideAlphabeticalView();
    }

    /**
     * Binds and sets up the side alphabetical view. It is shown only when there are at least 25
     * items and the list is not sorted by permission; otherwise it is hidden.
     *
     * @param sideAlphabeticalView the {@link SideAlphabeticalView} to bind to {@link #m_sideAlphabeticalView}.
     */
    private void setUpSideAlphabeticalView(SideAlphabeticalView sideAlphabeticalView)
    {
        // Binds m_sideAlphabeticalView
        m_sideAlphabeticalView = sideAlphabeticalView;

        // If m_sideAlphabeticalView is null just return.
        if (m_sideAlphabeticalView == null)
        {
            return;
        }

        // For example 30 rows sorted by NAME show the sidebar, while 30 rows sorted by PERMISSION
        // or 24 rows sorted by NAME hide it.
        boolean shouldShowAlphabeticalSidebar = m_presentationShares.size() >= 25 && m_sortStrategy != SortStrategy.PERMISSION;

        // Change the visibility according to the one above.
        if (!shouldShowAlphabeticalSidebar)
        {
            m_sideAlphabeticalView.setVisibility(GONE);
            return;
        }

        // Build the alphabetical index array.
        m_sideAlphabeticalView.setIndexArray(new AlphabeticalIndex<>(m_presentationShares, m_indexedCollator, new AlphabeticalIndex.AlphabeticalIndexProvider<SharePresentation>()
        {
            @Override
            public int getGroupingIndex(SharePresentation object)
            {
                return object.getGroupingIndex(m_indexedCollator, m_sortStrategy);
            }

            @Override
            public int getSymbolListIndex(SharePresentation object, boolean isCondensed)
            {
                return getGroupingIndex(object);
            }

            @Override
            public boolean isEllipsisGroupItem(SharePresentation object)
            {
                return object.getAccess().isOwner();
            }

            @Override
            public void onFirstInGroup(SharePresentation object)
            {
            }

            @Override
            public void setFirstInList(SharePresentation object, boolean firstInList) {
            }
        }));

        m_sideAlphabeticalView.setOnClickListener(new SideAlphabeticalView.OnClickListener<SharePresentation>()
        {
            @Override
            public void onLetterClick(SharePresentation object, String letter)
            {
                // Get the position of the item.
                int indexPos = m_presentationShares.indexOf(object);

                // if indexPos is not found just return.
                if (indexPos < 0)
                {
                    return;
                }

                // Make ShareListView stop scroll.
                stopScroll();
                // Scroll the item to the top of the list.
                final LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
                // Offset 0 puts the chosen row at the top edge instead of only scrolling it into
                // view.
                layoutManager.scrollToPositionWithOffset(indexPos, 0);
            }

            @Override
            public void onClickStreamEnded()
            {
                // Report here.
                MetricsEvents.makeUIAction(Action.ALPHABET_INDEX_USED).report();
            }
        });

        m_sideAlphabeticalView.setVisibility(VISIBLE);
    }


    /**
     * Reads rows straight from m_presentationShares, so every change to that list must be followed
     * by a notify call before the next layout.
     */
    final class ShareListAdapter extends RecyclerView.Adapter<ShareListViewHolder>
    {
        @Override
        public ShareListViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // attachToRoot is false because RecyclerView attaches each row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_shares_row, parent, false);
            return new ShareListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ShareListViewHolder holder, int position)
        {
            holder.bindValue(m_presentationShares.get(position));
        }

        @Override
        public int getItemCount()
        {
            return m_presentationShares.size();
        }
    }

    /**
     * The tap listener looks the row up by its adapter position at tap time, so it stays correct
     * after removals and resorts.
     */
    private final class ShareListViewHolder extends RecyclerView.ViewHolder
    {
        private final FaceView m_faceView;
        private final TextView m_levelView;
        private final TextView m_nameView;
        private final TextView m_emailView;
        private String m_id;

        ShareListViewHolder(View itemView)
        {
            super(itemView);
            m_faceView = itemView.findViewById(R.id.face);
            m_levelView = itemView.findViewById(R.id.share_level);
            m_nameView = itemView.findViewById(R.id.share_name);
            m_emailView = itemView.findViewById(R.id.share_email);

            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // NO_POSITION occurs while the row is being removed or before layout catches up
                // with a data change; the tap is then ignored.
                if (position == RecyclerView.NO_POSITION)
                {
                    return;
                }

                MetricsEvents.makeUIAction(Action.INDIVIDUAL_PERMISSION_MANAGEMENT).report();
                m_updateShareListener.updateShare(m_presentationShares.get(position), position);
            });
        }

        /**
         * Sets every view on every bind, including max lines, the email text and the background,
         * because a recycled holder keeps whatever its previous row set.
         */
        void bindValue(SharePresentation p)
        {
            if (p == null)
            {
                return;
            }
            m_faceView.setBitmapCache(m_bitmapCache);
            if (p.getPerson().isGroup())
            {
                // Groups show a fixed group icon painted over m_groupFaceViewBackgroundColor
                // instead of a person's face.
                Drawable groupFaceDrawable = getResources().getDrawable(R.drawable.ic_sharing_group, null);
                m_faceView.setCustomProfileImage(groupFaceDrawable, m_groupFaceViewBackgroundColor);
            }
            else
            {
                m_faceView.setPerson(p.getPerson(), false);
            }

            if (p.isItemScopeShare())
            {
                m_faceView.setDecoration(new BitmapDrawable(getResources(), m_itemDecoration));
            }
            else
            {
                m_faceView.setDecoration(new BitmapDrawable(getResources(), m_workspaceDecoration));
            }

            String name = p.getUsername();

            m_levelView.setText(p.getAccess().getStringRes());

            m_id = p.getPerson().getId();

            // With no username the email takes the name slot with up to two lines and the email
            // line is emptied; with a name, the name gets one line and the email shows below it.
            if (StringUtil.isEmpty(name))
            {
                m_nameView.setMaxLines(2);
                m_nameView.setText(p.getEmail());
                m_emailView.setText(null);
            }
            else
            {
                m_nameView.setMaxLines(1);
                m_nameView.setText(name);
                m_emailView.setText(p.getEmail());
            }

            // Tinted only while m_highlightId matches this row's id; the delayed reset in
            // highlightItem rebinds the row back to the plain background.
            int colorId = m_id.equals(m_highlightId) ? R.color.impact_blue_opacity_12 : R.color.white_bg;
            itemView.setBackgroundColor(ContextCompat.getColor(getContext(), colorId));
        }
    }
}
