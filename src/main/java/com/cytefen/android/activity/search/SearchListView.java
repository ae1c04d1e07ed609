/*
 * Shows search results in a list. The embedded adapter inflates or reuses a row layout for each
 * result, fills a fresh ViewHolder with that row's views and position, and hands the result to it.
 * The holder turns hit markers in the result text into bold spans. It then uses a visitor over the
 * result kinds to pick an icon, and chooses either a divider for top-level items or a spacer for
 * items inside a sheet or template.
 */
package com.cytefen.android.activity.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytefen.android.R;
import com.cytefen.android.model.Search;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.FileTypeLookup;
import com.cytefen.android.widgets.CytefenListView;

/**
 * This class is a {@link android.widget.ListView} with an embedded
 * adapter class for displaying search results.
 */
public class SearchListView extends CytefenListView<Search.Result> {

    public SearchListView(Context context) {
        super(context);
    }

    public SearchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each list builds its own adapter bound to the view_search_result row layout, the same layout
     * that getView inflates for new rows.
     */
    @Override
    public BaseAdapter createAdapter() {
        return new SearchResultsAdapter(getContext(), R.layout.view_search_result);
    }

    /**
     * An empty string is returned, so this list supplies no empty-list text; SearchResultView
     * shows its own no-results message through its count label.
     */
    @Override
    public String getNoItemsText() {
        return "";
    }

    /**
     * The class SearchResultsAdapter fills in the contents of the ListView
     * with search results.
     */
    private class SearchResultsAdapter extends CytefenListAdapter {

        SearchResultsAdapter(Context context, int resource) {
            super(context, resource);
        }

        /**
         * The context must be an Activity because its layout inflater is used; any other context
         * fails the cast. Inflating with a null parent is why the InflateParams lint warning is
         * suppressed.
         */
        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final Search.Result item = getItem(position);

            LinearLayout linearLayout;
            // A recycled row is reused as it is. Its child views are looked up again below, and
            // setResult overwrites the text, the icon and both the divider and spacer visibility,
            // so nothing from an earlier result carries over.
            if (convertView == null) {
                final LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
                final View newView = inflater.inflate(R.layout.view_search_result, null);
                linearLayout = (LinearLayout) Assume.notNull(newView);
            } else {
                linearLayout = (LinearLayout) convertView;
            }

            final ViewHolder holder = new ViewHolder();
            holder.primary = (TextView)linearLayout.findViewById(R.id.primary);
            holder.icon = (ImageView)linearLayout.findViewById(R.id.icon);
            holder.spacer = linearLayout.findViewById(R.id.spacer);
            holder.divider = linearLayout.findViewById(R.id.divider);

            // Position has to be set before setResult, because setDividerForHomeObject reads it to
            // decide whether the divider shows.
            holder.position = position;
            holder.setResult(item);

            return linearLayout;
        }

        /**
         * The holder lives for one getView call only; it bundles the row's views so setResult and
         * the divider helpers can reach them.
         */
        private class ViewHolder {
            View divider;
            View spacer;
            TextView primary;
            ImageView icon;
            Search.Result result;
            int position;

            void setResult(Search.Result result) {
                this.result = result;

                final String text = result.getText();
                final Editable textEditable = new SpannableStringBuilder();
                // Hits are marked inline as {{searchHitBegin}}...{{searchHitEnd}}. Example: "a
                // {{searchHitBegin}}foo{{searchHitEnd}} b" splits into "a " and
                // "foo{{searchHitEnd}} b". The first part has no end marker and is appended plain.
                // The second part splits into "foo", which is appended bold, and " b", which is
                // appended plain.
                for (String part1 : text.split("\\{\\{searchHitBegin\\}\\}")) {
                    if (!part1.contains("{{searchHitEnd}}")) {
                        textEditable.append(part1);
                        continue;
                    }
                    final String[] part2 = part1.split("\\{\\{searchHitEnd\\}\\}");
                    final SpannableString match = new SpannableString(part2[0]);
                    match.setSpan(new StyleSpan(Typeface.BOLD), 0, match.length(), 0);
                    textEditable.append(match);
                    // A hit that closes at the very end of the text leaves no trailing part,
                    // because split drops trailing empty strings, so part2 has length one.
                    if (part2.length > 1) {
                        textEditable.append(part2[1]);
                    }
                }
                primary.setText(textEditable);

                // Double dispatch through the visitor chooses by result kind. Sheets, reports,
                // templates, dashboards, folders and workspaces use setDividerForHomeObject. Rows,
                // discussions, attachments and summary fields use setDividerForSheetObject.
                result.accept(new Search.ResultVisitor() {
                    public void visit(Search.SheetResult result) {
                        icon.setImageResource(R.drawable.ic_view_sheet_maroon);
                        setDividerForHomeObject();
                    }

                    @Override
                    public void visit(Search.ReportResult result) {
                        icon.setImageResource(R.drawable.ic_view_report_maroon);
                        setDividerForHomeObject();
                    }

                    @Override
                    public void visit(Search.TemplateResult result) {
                        icon.setImageResource(R.drawable.ic_view_template);
                        setDividerForHomeObject();
                    }

                    @Override
                    public void visit(Search.TemplateRowResult result) {
                        icon.setImageResource(R.drawable.ic_list_search_row);
                        setDividerForSheetObject();
                    }

                    @Override
                    public void visit(Search.TemplateCommentThreadResult result) {
                        icon.setImageResource(R.drawable.ic_list_search_discussion);
                        setDividerForSheetObject();
                    }

                    @Override
                    public void visit(Search.TemplateAttachmentResult result) {
                        // Attachment icons come from the file's MIME type and type instead of a
                        // fixed drawable resource.
                        final Drawable resId = FileTypeLookup.getFileIcon(getContext(), result.getMimeType(), result.getType());
                        icon.setImageDrawable(resId);
                        setDividerForSheetObject();
                    }

                    @Override
                    public void visit(Search.DashboardResult result) {
                        icon.setImageResource(R.drawable.ic_view_dashboard_maroon);
                        setDividerForHomeObject();
                    }

                    @Override
                    public void visit(Search.SheetSummaryFieldResult result) {
                        icon.setImageResource(R.drawable.ic_list_search_sheet_summary);
                        setDividerForSheetObject();
                    }

                    @Override
                    public void visit(Search.TemplateSheetSummaryFieldsResult result) {
                        icon.setImageResource(R.drawable.ic_list_search_sheet_summary);
                        setDividerForSheetObject();
                    }

                    @Override
                    public void visit(Search.FolderResult result) {
                        icon.setImageResource(R.drawable.ic_view_folder);
                        setDividerForHomeObject();
                    }

                    @Override
                    public void visit(Search.WorkspaceResult result) {
                        icon.setImageResource(R.drawable.ic_view_workspace);
                        setDividerForHomeObject();
                    }

                    @Override
                    public void visit(Search.RowResult result) {
                        icon.setImageResource(R.drawable.ic_list_search_row);
                        setDividerForSheetObject();
                    }

                    @Override
                    public void visit(Search.CommentThreadResult result) {
                        icon.setImageResource(R.drawable.ic_list_search_discussion);
                        setDividerForSheetObject();
                    }

                    @Override
                    public void visit(Search.AttachmentResult result) {
                        final Drawable resId = FileTypeLookup.getFileIcon(getContext(), result.getMimeType(), result.getType());
                        icon.setImageDrawable(resId);
                        setDividerForSheetObject();
                    }
                });
            }

            /**
             * Top-level results get a divider above them except in the first row, so the list does
             * not open with a line, and the spacer is hidden. Example: position 0 gives GONE and
             * position 3 gives VISIBLE.
             */
            private void setDividerForHomeObject() {
                if (this.position > 0) {
                    divider.setVisibility(View.VISIBLE);
                } else {
                    divider.setVisibility(View.GONE);
                }
                spacer.setVisibility(View.GONE);
            }

            /**
             * Items inside a sheet or template never show a divider; they show the spacer instead,
             * which sets them apart from home-level results.
             */
            private void setDividerForSheetObject() {
                divider.setVisibility(View.GONE);
                spacer.setVisibility(View.VISIBLE);
            }
        }

    }

}
