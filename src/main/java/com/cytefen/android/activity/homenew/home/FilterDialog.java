/*
 * Builds a filter dialog with seven checkbox rows, one per content kind, each starting from the
 * matching visibility flag in the view model. Each checkbox writes its state straight into its
 * FilterRow, so the rows hold the live selection until the positive button reads them back. The
 * positive button counts the checked rows and passes that count and each flag to the listener.
 * Cancel only closes the dialog, while dismissal and showing are forwarded to the listener.
 * Nothing appears until show hands the dialog to the host.
 */
package com.cytefen.android.activity.homenew.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.cytefen.android.R;
import com.cytefen.android.activity.homenew.home.viewmodel.ViewModelFilter;
import com.cytefen.android.framework.legacymvc.ViewControllerHost;

import java.util.ArrayList;
import java.util.Collection;

final class FilterDialog
{
    private final AlertDialog m_dialog;

    FilterDialog(Context context, ViewModelFilter viewModelFilter, Listener listener)
    {
        // The named locals are kept beside the list so the positive button can pass each flag by
        // name, and the order they are added to rows sets the order of the checkboxes on screen.
        FilterRow sheets = new FilterRow(context.getString(R.string.sheets), viewModelFilter.isSheetVisible());
        FilterRow reports = new FilterRow(context.getString(R.string.dialog_create_report_title), viewModelFilter.isReportsVisible());
        FilterRow sights = new FilterRow(context.getString(R.string.sights), viewModelFilter.isSightsVisible());
        FilterRow forms = new FilterRow(context.getString(R.string.forms), viewModelFilter.isFormsVisible());
        FilterRow templates = new FilterRow(context.getString(R.string.templates), viewModelFilter.isTemplatesVisible());
        FilterRow attachments = new FilterRow(context.getString(R.string.attachments), viewModelFilter.isAttachmentsVisible());
        FilterRow proofs = new FilterRow(context.getString(R.string.proof), viewModelFilter.isProofsVisible());
        Collection<FilterRow> rows = new ArrayList<>();
        rows.add(sheets);
        rows.add(reports);
        rows.add(sights);
        rows.add(forms);
        rows.add(templates);
        rows.add(attachments);
        rows.add(proofs);

        @SuppressLint("InflateParams")
        ViewGroup layout = (ViewGroup)View.inflate(context, R.layout.filter_dialog_layout, null);
        ViewGroup rowLayout = layout.findViewById(R.id.rows);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (FilterRow row : rows)
        {
            // Inflating with the parent but attachToRoot false applies the row's layout params
            // from rowLayout; the view is then added explicitly below.
            View rowView = inflater.inflate(R.layout.filter_dialog_checkbox_row, rowLayout, false);
            CheckBox checkBox = rowView.findViewById(R.id.checkbox);
            checkBox.setContentDescription(row.name);
            checkBox.setText(row.name);
            checkBox.setChecked(row.checked);
            // The lambda captures this row and updates it in place, so confirming needs no lookup
            // of the checkbox views.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> row.checked = isChecked);
            rowLayout.addView(rowView);
        }

        m_dialog = new AlertDialog.Builder(context, R.style.FilterDialogStyle)
            .setTitle(context.getString(R.string.title_filter_dialog))
            .setView(layout)
            .setPositiveButton(context.getString(R.string.home_filter_no_filter), (dialog, which) ->
            {
                // Despite its name this counts checked rows, which are the visible kinds: with
                // five of seven boxes ticked it passes 5.
                int numberUnsetFilters = 0;
                for (FilterRow row : rows)
                {
                    //noinspection ConstantConditions
                    if (row.checked)
                    {
                        numberUnsetFilters++;
                    }
                }
                listener.onFilterCreated(numberUnsetFilters, sheets.checked, reports.checked, sights.checked, forms.checked, templates.checked, attachments.checked, proofs.checked);
            })
            .setNegativeButton(context.getString(R.string.base_cancel), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // The field is reached through the enclosing instance, and the click can only
                    // happen after the constructor has assigned it.
                    m_dialog.cancel();
                }
            })
            .setOnDismissListener(dialog -> listener.onDismiss())
            .create();
        // The builder offers no show listener, so it is attached to the created dialog instead.
        m_dialog.setOnShowListener(dialog -> listener.onShow());
    }

    public void show(ViewControllerHost viewControllerHost)
    {
        viewControllerHost.showDialog(m_dialog);
    }

    public interface Listener
    {
        void onFilterCreated(int numberOfFilters, boolean sheetVisible, boolean reportsVisible, boolean sightsVisible, boolean formsVisible,
            boolean templatesVisible, boolean attachmentsVisible, boolean proofsVisible);

        void onDismiss();

        void onShow();
    }

    /**
     * Mutable pair of a label and its checked state, shared by the checkbox callback and the
     * positive button's handler.
     */
    private static final class FilterRow
    {
        private final String name;
        private boolean checked;

        FilterRow(String name, boolean checked)
        {
            this.name = name;
            this.checked = checked;
        }
    }
}
