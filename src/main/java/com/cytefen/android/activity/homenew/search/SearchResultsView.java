/*
 * Wraps the search result list together with a result count line and an empty-state panel, and
 * switches between the list side and the panel. setItems fills the list and then picks the text
 * and side from the hit counts. Zero available hits shows the panel with a message containing the
 * escaped query. clear and setProgressShown always switch back to the list side. The count line's
 * visibility is set separately, through clear or showResultsCount.
 */
package com.cytefen.android.activity.homenew.search;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytefen.android.R;
import com.cytefen.android.model.Search;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.HtmlUtil;
import com.cytefen.android.util.StringUtil;

import java.util.List;

public class SearchResultsView extends RelativeLayout {

    private View m_resultsContainer;
    private SearchResultListView m_resultsList;
    private TextView m_resultsCountText;

    private View m_emptyResultsView;
    private TextView m_emptyResultsTextView;

    public SearchResultsView(Context context) {
        super(context);
    }

    public SearchResultsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        m_resultsContainer = findViewById(R.id.search_results_container);
        m_resultsList = (SearchResultListView) findViewById(R.id.search_results_list);
        m_resultsCountText = (TextView) findViewById(R.id.search_results_count);

        m_emptyResultsView = findViewById(R.id.search_results_no_results);
        ImageView emptyImageView =
                (ImageView)m_emptyResultsView.findViewById(R.id.no_results_emotion_faded_image);
        emptyImageView.setImageDrawable(getResources().getDrawable(R.drawable.results_none_faded, null));
        TextView emptyHeaderTextView =
                (TextView)m_emptyResultsView.findViewById(R.id.no_item_primary_header);
        // The empty-state panel shows no header line here, only the image and the message.
        emptyHeaderTextView.setVisibility(GONE);
        m_emptyResultsTextView =
                (TextView)m_emptyResultsView.findViewById(R.id.no_results_message);
    }

    public void clear() {
        makeResultsListVisible(true);
        m_resultsCountText.setVisibility(View.GONE);
        // Passing null empties the list.
        m_resultsList.setItems(null);
    }

    public void setItems(List<Search.Result> items, int totalHits, int availableHits, String searchText) {
        m_resultsList.setItems(items);
        // Available hits are passed first, matching the hitsAvailable parameter order rather than
        // this method's own argument order.
        updateResultsCount(availableHits, totalHits, searchText);
    }

    public void setProgressShown(boolean shown) {
        makeResultsListVisible(true);
        m_resultsList.setProgressShown(shown);
    }

    public Search.Result getItem(int position) {
        return m_resultsList.getItem(position);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener clickListener) {
        m_resultsList.setOnItemClickListener(clickListener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener longClickListener) {
        m_resultsList.setOnItemLongClickListener(longClickListener);
    }

    public void onItemsChanged() {
        m_resultsList.notifyDataSetChanged();
    }

    public void deselectAllItems() {
        m_resultsList.deselectAllItems();
        m_resultsList.notifyDataSetChanged();
    }

    private void updateResultsCount(int hitsAvailable, int totalHits, String searchText) {
        Resources resources = Assume.notNull(getResources());
        makeResultsListVisible(hitsAvailable > 0);
        if (hitsAvailable == 0) {
            Context context = this.getContext();
            // The query is HTML-escaped before being placed in a string that is then parsed as
            // HTML, so characters such as "<" in the query display literally. A null query becomes
            // non-null first.
            String text = context.getString(R.string.search_results_no_results,
                    TextUtils.htmlEncode(StringUtil.makeNonNull(searchText)));
            Spanned parsedText = HtmlUtil.makeHtmlParser(context,
                    R.style.NewHome_EmptyState_Description).parse(text);
            m_emptyResultsTextView.setText(parsedText);
        } else if (hitsAvailable < 100) {
            m_resultsCountText.setText(resources.getQuantityString(R.plurals.search_results_count, totalHits, totalHits));
        } else {
            // At 100 or more available hits, both numbers are shown. For example, 250 total with
            // 100 available formats the "many" string with 250 and 100.
            m_resultsCountText.setText(resources.getQuantityString(R.plurals.search_results_count_many,
                    totalHits, totalHits, hitsAvailable));
        }
    }

    public void showResultsCount(boolean show) {
        m_resultsCountText.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void makeResultsListVisible(boolean showList) {
        // Exactly one of the list container and the empty-state panel is visible at a time.
        m_resultsContainer.setVisibility(showList ? View.VISIBLE : View.GONE);
        m_emptyResultsView.setVisibility(showList ? View.GONE : View.VISIBLE);
    }
}
