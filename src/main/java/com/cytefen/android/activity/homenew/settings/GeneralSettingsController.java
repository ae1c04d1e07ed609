/*
 * A settings page with one toggle for the rename-on-upload prompt. createView builds the list,
 * adds the toggle and sets it from the shared preference. save later writes the toggle state back
 * and reports the save through onSave(true). save reads m_renameOnUpload, so createView must have
 * run first.
 */
package com.cytefen.android.activity.homenew.settings;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cytefen.android.AppController;
import com.cytefen.android.R;
import com.cytefen.android.metrics.MetricsScreen;
import com.cytefen.android.model.Session;
import com.cytefen.android.util.Assume;
import com.cytefen.android.widgets.SettingsItem.DualLineToggleView;

final class GeneralSettingsController extends SettingsChildController {
    private DualLineToggleView m_renameOnUpload;

    GeneralSettingsController(Context context, Session session, Listener listener) {
        super(context, session, listener);
    }

    @Override
    public void reportMetricsScreen() {
        MetricsScreen.GENERAL_SETTINGS.report();
    }

    @Override
    public View createView(ViewGroup container) {
        // The view needs an owner; calling createView before attachment fails at once instead of
        // building a page that cannot be used.
        if(getOwner() == null) throw new IllegalStateException("not attached");

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.controller_general_settings, container, false);
        Assume.notNull(view);

        LinearLayout list = view.findViewById(R.id.list);

        // The toggle's two lines of text come from string resources, and the toggle is inflated
        // into the list before it is appended.
        m_renameOnUpload = DualLineToggleView.createView(
                inflater,
                list,
                getContext().getString(2131821490),
                getContext().getString(2131820895));
        list.addView(m_renameOnUpload);

        boolean renameState = AppController.getInstance().getSharedPreferences().getShowRenameOnUpload();
        // The toggle starts from the stored getShowRenameOnUpload value. Turning it off and saving
        // disables the prompt, as the rename screen's checkbox also can.
        m_renameOnUpload.setChecked(renameState);

        return view;
    }

    @Override
    public String getTitle() {
        return getContext().getString(2131821057);
    }

    @Override
    protected void save() {
        // The preference changes only when save runs, so flipping the toggle without saving leaves
        // the stored value unchanged.
        AppController.getInstance().getSharedPreferences().setShowRenameOnUploadPrompt(m_renameOnUpload.isChecked());
        onSave(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onStart() {

    }
}
