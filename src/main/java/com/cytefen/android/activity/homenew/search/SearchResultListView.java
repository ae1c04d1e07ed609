/*
 * Shows search results as a single-choice list, one row per result. Result text carries
 * {{searchHitBegin}} and {{searchHitEnd}} markers around matches; each row turns those spans into
 * bold text. A visitor over the result's concrete type then picks the row icon and a decoration.
 * Top-level items such as sheets, reports, dashboards, workspaces and non-child folders get a
 * divider. Items inside a sheet, such as rows, comments, attachments, summary fields and child
 * folders, get a spacer. The rendering state lives in a per-call ViewHolder, whose position
 * decides whether the divider shows.
 */
package com.cytefen.android.activity.homenew.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cytefen.android.R;
import com.cytefen.android.model.Search;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.FileTypeLookup;
import com.cytefen.android.widgets.CytefenListView;

public class SearchResultListView extends CytefenListView<Search.Result> {

    public SearchResultListView(Context context) {
        super(context);
    }

    public SearchResultListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Single choice mode, with the selector drawn on top, lets the chosen row's highlight
        // appear over the row content.
        m_listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        m_listView.setDrawSelectorOnTop(true);

        m_listView.setDivider(getResources().getDrawable(R.drawable.horizontal_light_divider, null));

        int backgroundColor = ContextCompat.getColor(getContext(), R.color.sm_lightestgray);
        m_listView.setBackgroundColor(backgroundColor);
    }

    @Override
    public BaseAdapter createAdapter() {
        return new SearchResultsAdapter(getContext(), R.layout.view_search_result_item);
    }

    @Override
    public String getNoItemsText(){
        // The empty string means the list itself shows no text when it has no items.
        return "";
    }

    private class SearchResultsAdapter extends CytefenListAdapter {

        SearchResultsAdapter(Context context, int textViewResourceId){
            super(context, textViewResourceId);
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            final Search.Result item = getItem(position);
            LinearLayout rowView;
            if (convertView == null) {
                // Casts the adapter's context to Activity, so this adapter must be created with an
                // Activity context.
                LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
                rowView =
                        Assume.notNull((LinearLayout)inflater.inflate(R.layout.view_search_result_item, null));
            } else {
                rowView = (LinearLayout) convertView;
            }

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.primary = (TextView) rowView.findViewById(R.id.search_result_item_primary);
            viewHolder.icon = (ImageView) rowView.findViewById(R.id.search_result_item_icon);
            viewHolder.spacer = rowView.findViewById(R.id.search_result_spacer);
            viewHolder.divider = rowView.findViewById(R.id.search_result_divider);
            // Position must be set before setResult, because the divider helpers read it during
            // the visitor callback.
            viewHolder.position = position;
            viewHolder.setResult(item);

            return rowView;
        }

        private class ViewHolder {
            int position;
            TextView primary;
            ImageView icon;
            View divider;
            View spacer;
            Search.Result result;

            void setResult(final Search.Result result) {
                this.result = result;

                // parse search hit highlight marker in the result
                String str = result.getText();
                String endToken = "{{searchHitEnd}}";
                SpannableStringBuilder builder = new SpannableStringBuilder();
                // we are embedding the hit start/end marker in the text and split on the start marker first
                String[] stringParts = str.split("\\{\\{searchHitBegin\\}\\}");
                // for each part, strip the end tag and build a spannable
                for (String stringPart : stringParts) {
                    if (stringPart.contains(endToken)) {
                        String[] endParts = stringPart.split("\\{\\{searchHitEnd\\}\\}");
                        SpannableString spannableStringHit = new SpannableString(endParts[0]);
                        spannableStringHit.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableStringHit.length(), 0);
                        builder.append(spannableStringHit);
                        // String.split drops trailing empty strings, so a hit that ends the text
                        // leaves endParts with one element. This check skips the missing tail.
                        if (endParts.length > 1) {
                            builder.append(endParts[1]);
                        }
                    } else {
                        builder.append(stringPart);
                    }
                }
                primary.setText(builder);
                // The same highlighted text goes to accessibility services as the row's content
                // description.
                primary.setContentDescription(builder);
                // Dispatches on the result's concrete type; each branch sets the icon and then one
                // of the two decoration helpers.
                this.result.accept(new Search.ResultVisitor() {

                    @Override
                    public void visit(Search.SheetResult result) {
                        // Favorited results get the starred variant of their type's icon.
                        int iconId = result.isFavorite() ? R.drawable.ic_list_search_favorite_starred_sheet
                                : R.drawable.ic_list_search_sheet;
                        icon.setImageResource(iconId);
                        setDividerForHomeObject();
                    }

                    @Override
                    public void visit(Search.ReportResult result) {
                        int iconId = result.isFavorite() ? R.drawable.ic_list_search_favorite_starred_report
                                : R.drawable.ic_list_search_report;
                        icon.setImageResource(iconId);
                        setDividerForHomeObject();
                    }

                    @Override
                    public void visit(Search.TemplateResult result) {
                        int iconId = result.isFavorite() ? R.drawable.ic_list_search_favorite_starred_template
                                : R.drawable.ic_list_search_template;
                        icon.setImageResource(iconId);
                        setDividerForHomeObject();
                    }

                    @Override
                    public void visit(Search.TemplateRowResult result) {
                        icon.setImageResource(R.drawable.ic_list_search_row);
                        setDividerForSheetObject();
                    }

                    @Override
                    public void visit(Search.TemplateCommentThreadResult result) {
                        icon.setImageResource(R.drawable.ic_list_search_comment);
                        setDividerForSheetObject();
                    }

                    @Override
                    public void visit(Search.TemplateAttachmentResult result) {
                        // Attachment icons are resolved from the file's MIME type and type, not
                        // from a fixed drawable.
                        Drawable fileIcon =
                                FileTypeLookup.getFileIcon(getContext(), result.getMimeType(), result.getType());
                        icon.setImageDrawable(fileIcon);
                        setDividerForSheetObject();
                    }

                    @Override
                    public void visit(Search.DashboardResult result) {
                        int iconId = result.isFavorite() ? R.drawable.ic_list_search_favorite_starred_sight
                                : R.drawable.ic_list_search_sight;
                        icon.setImageResource(iconId);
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
                        int iconId = result.isFavorite() ? R.drawable.ic_list_search_favorite_starred_folder
                                : R.drawable.ic_list_search_folder;
                        icon.setImageResource(iconId);
                        // A child folder is decorated like an item inside a sheet, and a top-level
                        // folder like other top-level items.
                        if (result.isChild()) {
                            setDividerForSheetObject();
                        } else {
                            setDividerForHomeObject();
                        }
                    }

                    @Override
                    public void visit(Search.WorkspaceResult result) {
                        int iconId = result.isFavorite() ? R.drawable.ic_list_search_favorite_starred_workspace
                                : R.drawable.ic_list_search_workspace;
                        icon.setImageResource(iconId);
                        setDividerForHomeObject();
                    }

                    @Override
                    public void visit(Search.RowResult result) {
                        icon.setImageResource(R.drawable.ic_list_search_row);
                        setDividerForSheetObject();
                    }

                    @Override
                    public void visit(Search.CommentThreadResult result) {
                        icon.setImageResource(R.drawable.ic_list_search_comment);
                        setDividerForSheetObject();
                    }

                    @Override
                    public void visit(Search.AttachmentResult result) {
                        Drawable fileIcon =
                                FileTypeLookup.getFileIcon(getContext(), result.getMimeType(), result.getType());
                        icon.setImageDrawable(fileIcon);
                        setDividerForSheetObject();
                    }
                });
            }

            private void setDividerForHomeObject() {
                // The first row hides its divider, so no line appears above the top of the list.
                if (position > 0) {
                    divider.setVisibility(View.VISIBLE);
                } else {
                    divider.setVisibility(View.GONE);
                }
                // Top-level items never show the spacer.
                spacer.setVisibility(View.GONE);
            }

            /**
             * Items inside a sheet drop the divider and show the spacer instead.
             */
            private void setDividerForSheetObject() {
                divider.setVisibility(View.GONE);
                spacer.setVisibility(View.VISIBLE);
            }
        }
    }
}
