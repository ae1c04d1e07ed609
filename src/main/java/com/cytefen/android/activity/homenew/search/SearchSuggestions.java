/*
 * Controls the search-suggestions panel, which is made of a holder with the suggestion list and a
 * cover view, plus a separate "unavailable" view. The constructor sets up the RecyclerView with a
 * vertical layout, a divider and the given adapter, and attaches the cover's click listener.
 * updateSuggestionsAvailability counts rows in the searches table on a background dispatcher. It
 * then shows the unavailable view on the main thread when that count is zero or missing. close
 * sets a flag that turns any still-pending main-thread update into a no-op, so results that arrive
 * after the owner is gone never touch the views.
 */
package com.cytefen.android.activity.homenew.search;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytefen.android.AppController;
import com.cytefen.android.R;
import com.cytefen.android.db.Database;
import com.cytefen.android.db.DbUtils;
import com.cytefen.smsheet.async.Dispatcher;

final class SearchSuggestions {

    private final View m_suggestionsUnavailableView;
    private final View m_suggestionsListAndCoverHolder;
    private final View m_coverView;
    /**
     * Set once by close and never cleared; checked only inside the main-thread callback of
     * updateSuggestionsAvailability.
     */
    private boolean m_closed;

    SearchSuggestions(
            final Context context,
            final SearchSuggestionsListAdapter adapter,
            final View suggestionsUnavailableView,
            final View suggestionsListAndCoverHolder,
            final View.OnClickListener coverClickListener) {
        m_suggestionsUnavailableView = suggestionsUnavailableView;
        m_suggestionsListAndCoverHolder = suggestionsListAndCoverHolder;

        m_coverView = suggestionsListAndCoverHolder.findViewById(R.id.resultsCover);
        m_coverView.setOnClickListener(coverClickListener);

        // The default LinearLayoutManager is vertical, so passing its orientation gives the
        // divider a horizontal line between rows.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        RecyclerView suggestionsRecyclerView = (RecyclerView) suggestionsListAndCoverHolder.findViewById(R.id.suggestions_list);
        suggestionsRecyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, layoutManager.getOrientation());
        // Loads the drawable with a null theme, so no theme attributes are resolved for it.
        dividerItemDecoration.setDrawable(suggestionsRecyclerView.getResources().getDrawable(R.drawable.horizontal_light_divider, null));
        suggestionsRecyclerView.addItemDecoration(dividerItemDecoration);

        suggestionsRecyclerView.setAdapter(adapter);
    }

    public void close() {
        m_closed = true;
    }

    void showSuggestions(boolean animated) {
        m_suggestionsListAndCoverHolder.setVisibility(View.VISIBLE);
        // The cover is visible only for animated shows; with animated false it is GONE, so its
        // click listener cannot fire.
        m_coverView.setVisibility(animated ? View.VISIBLE : View.GONE);
    }

    void hideSuggestions() {
        m_suggestionsListAndCoverHolder.setVisibility(View.GONE);
    }

    /**
     * Looks only at the holder's visibility; the cover's state and the unavailable view play no
     * part.
     */
    boolean isShowingSuggestions() {
        return m_suggestionsListAndCoverHolder.getVisibility() == View.VISIBLE;
    }

    /**
     * Hides the unavailable view right away, before any count is known; a later
     * updateSuggestionsAvailability can show it again.
     */
    void assumeSuggestionsAvailable() {
        m_suggestionsUnavailableView.setVisibility(View.GONE);
    }

    void updateSuggestionsAvailability() {
        Dispatcher.async(() -> {
            Database database = AppController.getInstance().getDatabase();
            Database.ReadTransaction transaction = database.beginReadTransaction();
            Integer entryCount;
            try {
                // The result may be null, and the check below treats null the same as an empty
                // table.
                entryCount = DbUtils.singleItemQuery(new DbUtils.SingleItemQueryExecutor<Integer>() {
                    @Override
                    public Cursor query() {
                        return transaction.query("SELECT COUNT(*) FROM searches", null);
                    }

                    @Override
                    public Integer processResult(Cursor cursor) {
                        return cursor.getInt(0);
                    }
                });
                // The finally block ends the transaction even if the query throws; the exception
                // then escapes the task and the view is left unchanged.
                transaction.setSuccessful();
            } finally {
                transaction.end();
            }

            // A count of 0 or null gives VISIBLE, so the "unavailable" view shows; a count of 3
            // gives GONE.
            final boolean noSuggestions = entryCount == null || entryCount == 0;

            final int visibility = noSuggestions ? View.VISIBLE : View.GONE;
            Dispatcher.main(() -> {
                // Drops the result if close ran while the count was being read.
                if (m_closed) return;
                m_suggestionsUnavailableView.setVisibility(visibility);
            });
        });
    }
}
