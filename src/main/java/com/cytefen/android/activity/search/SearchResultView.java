/*
 * Wraps a SearchListView and a results-count label found among its inflated children, and forwards
 * items, click listeners and progress state to the list. setItems and setProgressShown both need
 * onFinishInflate to have run first, since they use those two looked-up views.
 */
package com.cytefen.android.activity.search;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytefen.android.R;
import com.cytefen.android.model.Search;
import com.cytefen.android.util.Assume;

import java.util.List;

public class SearchResultView extends LinearLayout {

    private SearchListView m_listView;
    private TextView m_resultsCountText;

    public SearchResultView(Context context) {
        super(context);
    }

    public SearchResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The lookup is skipped in the layout editor, so both fields stay null there.
        if (this.isInEditMode()) return;
        m_listView = (SearchListView) findViewById(R.id.search_list);
        m_resultsCountText = (TextView) findViewById(R.id.search_results_count);
    }

    public void setItems(List<Search.Result> items, int cumulativeCount, int totalCount) {
        m_listView.setItems(items);
        // Arguments are passed in the order updateCountText declares, total first, so
        // cumulativeCount arrives as loadedCount.
        updateCountText(totalCount, cumulativeCount);
    }

    public void setProgressShown(boolean shown) {
        // The count label is hidden while progress shows and shown again when progress stops.
        m_resultsCountText.setVisibility(shown ? GONE : VISIBLE);
        m_listView.setProgressShown(shown);
    }

    public Search.Result getItem(int index) {
        return m_listView.getItem(index);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        m_listView.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        m_listView.setOnItemLongClickListener(listener);
    }

    private void updateCountText(int totalCount, int loadedCount) {
        m_resultsCountText.setVisibility(VISIBLE);

        final Resources resources = Assume.notNull(getResources());
        // There are three cases. A zero total shows the no-results string. A total under 100
        // formats only the loaded count. A total of 100 or more formats both counts, so 50 loaded
        // of 250 passes 50 and 250 to search_results_count_many. In both plural cases the plural
        // form follows the loaded count.
        if (totalCount == 0) {
            m_resultsCountText.setText(resources.getString(R.string.search_results_no_results));
        } else if (totalCount < 100) {
            m_resultsCountText.setText(resources.getQuantityString(R.plurals.search_results_count, loadedCount, loadedCount));
        } else {
            m_resultsCountText.setText(resources.getQuantityString(R.plurals.search_results_count_many, loadedCount, loadedCount, totalCount));
        }

        m_resultsCountText.setVisibility(VISIBLE);
    }

}
