/*
 * Feeds the suggestion list with recent search strings from the searches table, filtered by the
 * typed constraint. setConstraint normalises and escapes the text, then fetch cancels any
 * outstanding query and submits a new LIKE query on a sequential queue. The rows are swapped in on
 * the main thread. Swiping a row deletes every stored search with exactly that text on the same
 * queue, then fetches again and tells the listener. Tapping a row reports its text and bound
 * position. After close, list replacement and post-delete work are skipped.
 */
package com.cytefen.android.activity.homenew.search;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.cytefen.android.AppController;
import com.cytefen.android.R;
import com.cytefen.android.db.Database;
import com.cytefen.android.db.DbUtils;
import com.cytefen.smsheet.async.CallbackFuture;
import com.cytefen.smsheet.async.Dispatcher;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class SearchSuggestionsListAdapter
        extends RecyclerView.Adapter<SearchSuggestionsListAdapter.SearchViewHolder>
        implements Closeable {

    private final Context m_context;
    /**
     * All reads and deletes of this adapter run on this one sequential queue, so they are applied
     * in the order they were submitted.
     */
    private final Dispatcher.Queue m_dbTransactionQueue;
    private final SuggestionListener m_suggestionListener;
    /**
     * Holds the escaped, lower-cased text. The background query reads this field when it runs, not
     * when it is submitted, so a newer setConstraint also affects a query that is still queued.
     */
    String m_constraint;
    private List<String> m_values;
    /**
     * Future of the latest submitted fetch; set back to null on the main thread once its rows have
     * been delivered.
     */
    private CallbackFuture<?> m_suggestionQueryFuture;
    private boolean m_closed;

    SearchSuggestionsListAdapter(Context context, SuggestionListener suggestionListener) {
        m_context = context;
        m_suggestionListener = suggestionListener;
        m_dbTransactionQueue = Dispatcher.getGlobal().newSequentialQueue();

        m_values = new ArrayList<>();
    }

    @Override
    public void close() {
        m_closed = true;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Adds swipe handling to whichever RecyclerView this adapter is attached to.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(m_itemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context must be an Activity, or the cast throws ClassCastException.
        Activity activity = (Activity) m_context;
        LayoutInflater inflater = activity.getLayoutInflater();
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.view_search_suggested_item, parent, false);
        view.setOnClickListener(m_viewClickListener);
        return new SearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SearchViewHolder holder, int position) {
        // Stores the position as a tag so the click and swipe handlers can recover which row was
        // bound.
        holder.suggestionTextView.setTag(position);
        holder.suggestionTextView.setText(m_values.get(position));
    }

    @Override
    public int getItemCount() {
        return m_values.size();
    }

    void setConstraint(CharSequence constraint) {
        m_constraint = prepareConstraint(constraint);
        fetch();
    }

    private static String prepareConstraint(CharSequence constraint) {
        // Null becomes "". Backslashes are doubled first so the escapes added afterwards are not
        // doubled again. For example, "  50%_Off\ " is trimmed and lower-cased to "50%_off\", then
        // becomes "50%_off\\", then "50\%_off\\", then "50\%\_off\\".
        return (constraint == null ? "" : constraint.toString())
                .trim()
                .toLowerCase(Locale.getDefault())
                .replaceAll("\\\\", "\\\\\\\\")
                .replaceAll("%", "\\\\%")
                .replaceAll("_", "\\\\_");
    }

    private void fetch() {
        if (m_suggestionQueryFuture != null) {
            // Asks the previous query to cancel so that only the most recent constraint should
            // deliver rows.
            m_suggestionQueryFuture.cancel(true);
        }
        m_suggestionQueryFuture = m_dbTransactionQueue.submit(() -> {
            Database database = AppController.getInstance().getDatabase();
            Database.ReadTransaction transaction = database.beginReadTransaction();
            final List<String> result = new ArrayList<>();
            try {
                DbUtils.query(new DbUtils.QueryExecutor() {
                    private int m_queryCol;

                    @Override
                    public Cursor query() {
                        // Returns at most the 30 newest matches by created. ESCAPE '\' matches the
                        // backslash escaping done in prepareConstraint.
                        String query =
                                "SELECT rowid AS _id, queryValue " +
                                "FROM searches " +
                                "WHERE queryValue LIKE ? ESCAPE '\\' " +
                                "ORDER BY created DESC " +
                                "LIMIT 30";
                        // Wraps the text in % for a substring match. An empty constraint gives
                        // "%%", which matches every row, so the list shows the latest 30 searches.
                        return transaction.query(query, new String[]{"%" + m_constraint + "%"});
                    }

                    @Override
                    public void preProcess(Cursor cursor) {
                        // Looks up the column index once, before any rows are processed.
                        m_queryCol = cursor.getColumnIndex("queryValue");
                    }

                    @Override
                    public void processEntry(Cursor cursor) {
                        result.add(cursor.getString(m_queryCol));
                    }
                });
                transaction.setSuccessful();
            } finally {
                transaction.end();
            }

            Dispatcher.main(() -> {
                // Clears the future so the next fetch does not cancel a query that has already
                // finished.
                m_suggestionQueryFuture = null;
                replaceValues(result);
            });
        });
    }

    private void replaceValues(List<String> newValues) {
        // Once closed, the old values stay and no change is announced.
        if (m_closed) return;
        m_values = newValues;
        notifyDataSetChanged();
    }

    private void clearSuggestion(final CharSequence suggestionText, final Integer index) {
        // With null text nothing is deleted and the listener is not called.
        if (suggestionText == null) return;

        m_dbTransactionQueue.execute(() -> {
            Database database = AppController.getInstance().getDatabase();
            Database.Transaction transaction = database.beginWriteTransaction();
            try {
                // Deletes every row with exactly this text, so duplicate entries of the same
                // search are removed together.
                transaction.execute("DELETE FROM searches WHERE queryValue = ?", new String[]{suggestionText.toString()});
                transaction.setSuccessful();
            } finally {
                transaction.end();
            }

            Dispatcher.main(() -> {
                if (m_closed) return;

                // Fetches again with the current constraint so the swiped row disappears from the
                // list.
                fetch();

                if (m_suggestionListener != null) {
                    // The index is the position tag captured at swipe time and is null if no
                    // Integer tag was set.
                    m_suggestionListener.onRecentSearchDeleted(index);
                }
            });
        });
    }

    /**
     * Drag directions are 0 and swipe directions are left or right, so rows can only be swiped,
     * not reordered.
     */
    private final ItemTouchHelper.Callback m_itemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // no-op
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            SearchViewHolder holder = (SearchViewHolder) viewHolder;
            CharSequence suggestionText = holder.suggestionTextView.getText();
            Integer index = indexFromTag(holder.suggestionTextView);
            clearSuggestion(suggestionText, index);
        }
    };

    private final View.OnClickListener m_viewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
            TextView suggestion = (TextView) view.findViewById(R.id.suggestionName);
            CharSequence suggestionText = suggestion.getText();
            if ((suggestionText != null) && (m_suggestionListener != null)) {
                m_suggestionListener.onSuggestionClicked(suggestionText.toString(), indexFromTag(suggestion));
            }
        }
    };

    /**
     * Returns null when the tag is missing or is not an Integer.
     */
    private static Integer indexFromTag(View view) {
        Object object = view.getTag();
        if ((object != null) && (object instanceof Integer)) {
            return (Integer) object;
        }
        return null;
    }

    /**
     * Both callbacks are invoked on the main thread: clicks from the view and deletions from
     * Dispatcher.main.
     */
    interface SuggestionListener {
        void onSuggestionClicked(String suggestion, Integer index);
        void onRecentSearchDeleted(Integer index);
    }

    static class SearchViewHolder extends RecyclerView.ViewHolder {

        final TextView suggestionTextView;

        SearchViewHolder(View v) {
            super(v);
            // The holder caches the text view so binding and the swipe handler do not search for
            // it again.
            suggestionTextView = (TextView) v.findViewById(R.id.suggestionName);
        }
    }
}
