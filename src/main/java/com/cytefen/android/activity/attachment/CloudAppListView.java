/*
 * Shows a list of RemoteLinkType entries, with each row displaying the type's name and icon as
 * resolved for the current Context.
 */
package com.cytefen.android.activity.attachment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytefen.android.R;
import com.cytefen.android.util.Assume;
import com.cytefen.android.widgets.CytefenListView;

public class CloudAppListView extends CytefenListView<RemoteLinkType> {

    public CloudAppListView(Context context) {
        super(context);
    }

    public CloudAppListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public BaseAdapter createAdapter() {
        return new CytefenListAdapter(getContext(), R.id.app_name) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A row view is inflated only when no recycled view is passed in. Both fields are
                // rebound below either way, so a reused row never keeps its old text or icon.
                if (convertView == null) {
                    // Because the parent is null, the row root's layout parameters from the layout
                    // file are not applied against the list.
                    convertView = Assume.notNull(LayoutInflater.from(getContext()).inflate(R.layout.view_cloud_app_row, null));
                }

                TextView name = (TextView)convertView.findViewById(R.id.app_name);
                ImageView icon = (ImageView)convertView.findViewById(R.id.app_icon);

                // Items must be RemoteLinkType, or these calls throw.
                name.setText(getItem(position).name(getContext()));
                icon.setImageDrawable(getItem(position).icon(getContext()));

                return convertView;
            }
        };
    }
}
