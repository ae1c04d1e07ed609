/*
 * A list widget that shows attachments, one row per item with the file's name and an icon picked
 * from its file type. The base list class is given an adapter through createAdapter, and its text
 * for an empty list through getNoItemsText. Once the layout is inflated, a floating-action-button
 * footer is added to the inner list view. Rows are recycled in the usual ListView way: a recycled
 * row is reused and only its name and icon are replaced.
 */
package com.cytefen.android.activity.attachment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytefen.android.R;
import com.cytefen.android.activity.sheet.view.floatingactionbutton.FloatingActionButton;
import com.cytefen.android.model.Attachment;
import com.cytefen.android.framework.model.AttachmentInfo;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.FileTypeLookup;
import com.cytefen.android.widgets.CytefenListView;

/**
 * The view for a list of Attachments.
 */
public class AttachmentListView extends CytefenListView<Attachment> {

    public AttachmentListView(Context context) {
        super(context);
    }

    public AttachmentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public BaseAdapter createAdapter() {
        return new AttachmentListAdapter(getContext());
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Footer dividers are turned off before the footer is added on the next line, so no
        // divider is drawn between the last attachment row and that footer.
        m_listView.setFooterDividersEnabled(false);

        FloatingActionButton.addFooterToListView(getContext(), m_listView);
    }

    @Override
    public String getNoItemsText() {
        final Context context = getContext();
        Assume.notNull(context);
        // Assume.notNull guards the context before the text is read from a string resource by its
        // numeric id.
        return context.getString(2131821309);
    }

    @SuppressWarnings("InnerClassMayBeStatic")
    private class AttachmentListAdapter extends CytefenListAdapter {

        AttachmentListAdapter(final Context context) {
            super(context, R.layout.view_attachment_row);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final View view;

            // A recycled row from the ListView is reused as it is. Both branches end up with a row
            // built from view_attachment_row, so the same child ids are found below.
            if (convertView != null) {
                view = convertView;
            } else {
                final LayoutInflater inflater = LayoutInflater.from(getContext());
                // attachToRoot is false because an AdapterView attaches the rows itself; the
                // parent is passed only so the row's layout params are resolved.
                final View notNullView = inflater.inflate(R.layout.view_attachment_row, parent, false);
                Assume.notNull(notNullView);
                view = notNullView;
            }

            final TextView fileNameText = view.findViewById(R.id.file_name_text);
            final Object item = getItem(position);
            Assume.notNull(item);
            // The cast holds because the list is typed to Attachment.
            final AttachmentInfo info = ((Attachment) item).getInfo();

            fileNameText.setText(info.name);

            // The icon depends on both the MIME type and the attachment's type value, so two files
            // with the same MIME type can still get different icons.
            final Drawable drawable = FileTypeLookup.getFileIcon(getContext(), info.mimeType, info.type);
            final ImageView imageView = view.findViewById(R.id.file_icon_image);
            imageView.setImageDrawable(drawable);

            return view;
        }
    }
}
