/*
 * Offers recent search queries as suggestions. Typed text becomes a filter constraint, which
 * getCursor escapes into a LIKE pattern and runs against the searches table, giving the 15 newest
 * matches. Tapping a suggestion row runs its query through the SearchExecutor. The row's clear
 * button deletes that query from the table on a separate queue, then calls onContentChanged on the
 * main dispatcher so the list requeries. Submitting text in the SearchView also goes to the
 * executor, and close releases the current cursor.
 */
package com.cytefen.android.activity.search;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.CursorAdapter;

import com.cytefen.android.AppController;
import com.cytefen.android.R;
import com.cytefen.android.db.Database;
import com.cytefen.smsheet.async.Dispatcher;

import java.io.Closeable;
import java.util.Locale;

/**
 * Adapter listing recent search queries stored in the database that match
 * the current input, and letting the user rerun or remove them.
 */
public class SearchSuggestionListAdapter extends CursorAdapter implements SearchView.OnQueryTextListener, Closeable {

    /**
     * Callback that runs a search for a query string; it is called on submit and when a suggestion
     * row is tapped.
     */
    public interface SearchExecutor {
        void search(String query);
    }

    private final SearchExecutor m_executor;
    /**
     * Sequential queue, taken from the global Dispatcher, that runs the history deletes.
     */
    private final Dispatcher.Queue m_cleanupQueue;

    public SearchSuggestionListAdapter(Context context, SearchExecutor executor) {
        // The adapter starts with no cursor. The true flag turns on auto-requery, which
        // onContentChanged relies on to refresh the list after a delete.
        super(context, (Cursor)null, true);
        m_executor = executor;
        m_cleanupQueue = Dispatcher.getGlobal().newSequentialQueue();
        setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                // A null constraint becomes an empty string, whose pattern %% matches every stored
                // query, still capped at 15 rows.
                final String s = constraint == null ? "" : constraint.toString();
                return getCursor(s);
            }
        });
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        m_executor.search(query);
        // Returning true tells the SearchView this listener has handled the submit.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return true;
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        return super.runQueryOnBackgroundThread(constraint);
    }

    public void close() {
        // changeCursor closes the previous cursor, so closing the adapter releases the database
        // cursor.
        changeCursor(null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        int queryValueIndex = cursor.getColumnIndex("queryValue");
        // The holder was attached as the row's tag in newView.
        final SearchViewHolder searchViewHolder = (SearchViewHolder)((RelativeLayout)view).getTag();

        final String query = cursor.getString(queryValueIndex);

        searchViewHolder.recent.setText(query);
        // The query is kept as the clear button's tag so clearSearchHistory knows which entry to
        // delete.
        searchViewHolder.clear.setTag(query);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final int queryValueIndex = cursor.getColumnIndex("queryValue");

        final LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        RelativeLayout suggestionView = (RelativeLayout) inflater.inflate(R.layout.view_search_suggestion, parent, false);

        final TextView recentQueryText = suggestionView.findViewById(R.id.recent_search);
        recentQueryText.setText(cursor.getString(queryValueIndex));

        final ImageView clearQueryText = suggestionView.findViewById(R.id.clear_search);
        final SearchViewHolder viewHolder = new SearchViewHolder();
        viewHolder.recent = recentQueryText;
        viewHolder.clear = clearQueryText;

        suggestionView.setTag(viewHolder);
        suggestionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text comes from the holder, so it is whatever bindView last set for this
                // row.
                final CharSequence query = ((SearchViewHolder) v.getTag()).recent.getText();
                if (query != null) {
                    m_executor.search(query.toString());
                }
            }
        });

        suggestionView.findViewById(R.id.clear_search).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearSearchHistory(v);
                    }
                }
        );
        return suggestionView;
    }

    private Cursor getCursor(String query) {
        // Escape special query characters for the LIKE expression
        query = query.trim().toLowerCase(Locale.getDefault());
        // Backslashes are doubled first, so the backslashes added before % and _ in the next two
        // steps are not doubled again. Example: 50%_off becomes 50\%\_off, and the bound pattern
        // %50\%\_off% matches those characters literally.
        query = query.replaceAll("\\\\", "\\\\\\\\"); // replace backslashes with two backslashes
        query = query.replaceAll("%", "\\\\%"); // prepend % with backslash
        query = query.replaceAll("_", "\\\\_"); // prepend _ with backslash

        final String q = query;
        Cursor cursor;

        Database.ReadTransaction transaction = AppController.getInstance().getDatabase().beginReadTransaction();
        try {
            // Rows come back newest first by created, limited to 15, with rowid aliased as _id as
            // CursorAdapter requires.
            cursor = transaction.query("SELECT rowid AS _id, queryValue FROM searches WHERE queryValue" +
                    " LIKE ? ESCAPE '\\' ORDER BY created DESC LIMIT 15", new String[]{"%" + q + "%"});
            transaction.setSuccessful();
        } finally {
            transaction.end();
        }
        return cursor;
    }

    private void clearSearchHistory(View v) {
        final String query = (String)v.getTag();
        m_cleanupQueue.execute(new Runnable() {
            public void run() {
                Database.Transaction transaction = AppController.getInstance().getDatabase().beginWriteTransaction();
                try {
                    // Every row holding exactly this query text is deleted, so duplicate entries
                    // go together.
                    transaction.execute("DELETE FROM searches WHERE queryValue = ?", new String[]{query});
                    transaction.setSuccessful();
                } finally {
                    transaction.end();
                }
                Dispatcher.main(new Runnable() {
                    @Override
                    public void run() {
                        // onContentChanged runs on the main dispatcher after the delete commits,
                        // so the auto-requery sees the removal.
                        onContentChanged();
                    }
                });
            }
        });
    }

    private static class SearchViewHolder {
        public TextView recent;
        public ImageView clear;
    }

}
