/*
 * Feeds a SearchView's suggestion list from search history. Each text change stores the query and
 * starts a coroutine on the activity that rebuilds an in-memory cursor from the repository, then
 * swaps it in on the main thread. Submitting a query or tapping a row passes the term to the
 * SearchExecutor. A row's clear button deletes that history entry and rebuilds the cursor. close()
 * marks the adapter closed and drops the cursor, so results that arrive later are discarded.
 */
package com.cytefen.android.activity.search

import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.provider.BaseColumns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.cursoradapter.widget.CursorAdapter
import com.cytefen.android.databinding.ViewSearchSuggestionBinding
import com.cytefen.android.framework.activity.BasicActivity
import com.cytefen.android.repositories.searchhistory.SearchHistoryRepository
import java.io.Closeable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * An adapter that uses a cursor to retrieve search history for display.
 */
class SearchSuggestionAdapter(
    private val activity: BasicActivity,
    private val searchHistoryRepository: SearchHistoryRepository,
    private val searchExecutor: SearchExecutor
) : CursorAdapter(activity, null, true), SearchView.OnQueryTextListener,
    Closeable {
    /**
     * Interface used for having the hosting app perform the search.
     */
    interface SearchExecutor {
        /**
         * Searches for the supplied term.
         *
         * @param term The term for which we should search.
         */
        fun search(term: String)
    }

    /**
     * Filter passed to getHistory on every refresh; it stays null until the first text change.
     */
    private var inputText: String? = null
    /**
     * Set by close() and checked on the main thread before a cursor is swapped in, so a refresh
     * that finishes after close leaves the adapter without a cursor.
     */
    private var closed = false

    override fun onQueryTextChange(query: String): Boolean {
        inputText = query
        refreshCursor()
        return true
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        searchExecutor.search(query)
        return true
    }

    override fun close() {
        closed = true
        changeCursor(null)
    }

    override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View {
        val binding = ViewSearchSuggestionBinding.inflate(LayoutInflater.from(context), parent, false)
        // Set a tag containing the binding on the root view so we can access it later in bindView()
        binding.root.tag = binding
        return binding.root
    }

    override fun bindView(view: View, context: Context, cursor: Cursor) {
        // These column names must match the ones built in refreshCursor; getColumnIndexOrThrow
        // throws if they differ.
        val queryIdx = cursor.getColumnIndexOrThrow("_query")
        val targetIdx =
            cursor.getColumnIndexOrThrow("_targetobjectid")
        val query = cursor.getString(queryIdx)
        val query_targetObjectId = cursor.getLong(targetIdx)
        // Retrieve the binding instance from the root tag
        val binding = view.tag as ViewSearchSuggestionBinding
        binding.textSearchSuggestion.text = query
        // Listeners are set again on every bind because views are reused, and each listener
        // captures the values of the row being bound.
        binding.textSearchSuggestion.setOnClickListener {
            searchExecutor.search(
                query
            )
        }
        binding.imgClearHistory.setOnClickListener {
            onClearHistory(
                query,
                targetObjectId = query_targetObjectId
            )
        }
    }

    fun refreshCursor() {
        activity.launch {
            // CursorAdapter needs an "_id" column; here it holds the item's position in the
            // history list, so the third item gets "2".
            val matrixCursor = MatrixCursor(
                arrayOf(
                    BaseColumns._ID,
                    "_query",
                    "_targetobjectid"
                )
            )
            searchHistoryRepository.getHistory(inputText)
                .forEachIndexed { idx, item ->
                    matrixCursor.addRow(arrayOf(idx.toString(), item.query, item.targetObjectId))
                }
            // Changing the cursor notifies the attached list, so the swap is done on the main
            // thread.
            withContext(Dispatchers.Main) {
                if (!closed) {
                    changeCursor(matrixCursor)
                }
            }
        }
    }

    fun onClearHistory(query: String, targetObjectId: Long) {
        activity.launch {
            searchHistoryRepository.deleteSearch(
                query,
                targetObjectId
            )
            withContext(Dispatchers.Main) {
                // Rebuilding only after the delete has finished keeps the removed entry out of the
                // list; the rebuild filters by the current inputText, not by the deleted query.
                refreshCursor()
            }
        }
    }
}
