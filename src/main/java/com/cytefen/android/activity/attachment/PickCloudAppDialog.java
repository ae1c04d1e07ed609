/*
 * Lets the user pick one remote link type from those the given options allow, and hands the choice
 * to a listener. The item list is built once in the constructor from the options collection, and
 * onCreate binds it to the list view. A tap passes the item at the tapped position to the listener
 * and closes the dialog, but only when a listener is set.
 */
package com.cytefen.android.activity.attachment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.cytefen.android.R;
import com.cytefen.android.widgets.CytefenListView;

import java.util.Collection;
import java.util.List;

public class PickCloudAppDialog extends Dialog {

    public interface AppSelectedListener {
        void selected(RemoteLinkType type);
    }
    /**
     * Fixed at construction. List positions index straight into it, so it must match what setItems
     * receives.
     */
    public final List<RemoteLinkType> m_items;
    /**
     * With no listener, taps do nothing and the dialog stays open.
     */
    public AppSelectedListener m_appSelectedListener;

    public PickCloudAppDialog(Context context, Collection attachmentOptions) {
        super(context);
        m_items = RemoteLinkType.getSupportedLinkTypesForDevice(attachmentOptions);
    }

    public PickCloudAppDialog(Context context, int themeResId, Collection attachmentOptions) {
        super(context, themeResId);
        m_items = RemoteLinkType.getSupportedLinkTypesForDevice(attachmentOptions);
    }

    public PickCloudAppDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener, Collection attachmentOptions) {
        super(context, cancelable, cancelListener);
        m_items = RemoteLinkType.getSupportedLinkTypesForDevice(attachmentOptions);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pick_cloud_app);
        setTitle(R.string.select_cloud_app);

        CytefenListView appListView = (CloudAppListView) findViewById(R.id.app_list_view);
        appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (m_appSelectedListener != null) {
                    // The listener runs before the dialog is dismissed.
                    m_appSelectedListener.selected(m_items.get(position));
                    dismiss();
                }
            }
        });
        appListView.setItems(m_items);
    }

    public void setAppSelectedListener(AppSelectedListener appSelectedListener) {
        this.m_appSelectedListener = appSelectedListener;
    }
}
