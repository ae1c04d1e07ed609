/*
 * Builds a sort-choice dialog for the share list with one radio button for each sort strategy:
 * permission, name and email. The constructor builds the whole dialog up front and pre-checks the
 * button for the strategy passed in, so show only hands the finished dialog to
 * DisplaySharesActivity. Pressing the positive button maps the checked button back to a strategy,
 * reports a metrics event with its name and passes it to the Listener; the negative button cancels
 * without calling the listener.
 */
package com.cytefen.android.activity.sharing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cytefen.android.R;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.MetricsEvents;

public class SortSharesDialog
{
    private final DisplaySharesActivity m_activity;
    private final AlertDialog m_dialog;

    /**
     * Kept so the checked id can be translated back to a strategy; they are read after
     * addRadioButton because RadioGroup assigns an id to a child RadioButton only when it is
     * added.
     */
    private final int m_permissionSortId;
    private final int m_nameSortId;
    private final int m_emailSortId;

    SortSharesDialog(DisplaySharesActivity activity, final Listener listener, ShareController.SortStrategy sortStrategy)
    {
        m_activity = activity;

        final ViewGroup dialogView = (ViewGroup) View.inflate(m_activity, R.layout.share_sort_dialog_layout, null);
        final ViewGroup container = dialogView.findViewById(R.id.container);

        final RadioGroup radioGroup = new RadioGroup(m_activity);
        radioGroup.setOrientation(RadioGroup.VERTICAL);

        final RadioButton permissionSortButton = addRadioButton(m_activity, radioGroup, R.string.shares_permission_menu_option);

        final RadioButton nameSortButton = addRadioButton(m_activity, radioGroup, R.string.shares_name_menu_option);
        final RadioButton emailSortButton = addRadioButton(m_activity, radioGroup, R.string.shares_email_menu_option);

        m_permissionSortId = permissionSortButton.getId();
        m_nameSortId = nameSortButton.getId();
        m_emailSortId = emailSortButton.getId();

        // Any strategy other than NAME or EMAIL, PERMISSION included, pre-checks the permission
        // button.
        radioGroup.check(sortStrategy == ShareController.SortStrategy.NAME
                ? m_nameSortId : sortStrategy == ShareController.SortStrategy.EMAIL
                ? m_emailSortId : m_permissionSortId);

        container.addView(radioGroup);

        m_dialog = new AlertDialog.Builder(m_activity, R.style.FilterDialogStyle).setTitle(m_activity.getString(R.string.title_sort))
                .setView(dialogView)
                .setPositiveButton(m_activity.getString(R.string.create), (dialogInterface, i) -> {
                    int checkedId = radioGroup.getCheckedRadioButtonId();

                    // With nothing checked the group returns -1, which matches neither id and so
                    // yields PERMISSION.
                    ShareController.SortStrategy strategy = checkedId == m_nameSortId
                            ? ShareController.SortStrategy.NAME : checkedId == m_emailSortId
                            ? ShareController.SortStrategy.EMAIL : ShareController.SortStrategy.PERMISSION;

                    MetricsEvents.makeUIAction(Action.SHARES_SORT_SAVED, strategy.name()).report();
                    listener.onSortingStrategyChosen(strategy);
                })
                .setNegativeButton(m_activity.getString(R.string.cancel), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        m_dialog.cancel();
                    }
                }).create();
    }

    /**
     * Adds a radio button labelled with stringId, with small horizontal and larger vertical
     * padding.
     */
    private RadioButton addRadioButton(Context context, RadioGroup radioGroup, final int stringId)
    {
        final int paddingSm = context.getResources().getDimensionPixelSize(R.dimen.padding_small);

        final int paddingLg = context.getResources().getDimensionPixelOffset(R.dimen.sharing_sort_dialog_box_padding);

        final RadioButton radioButton = new RadioButton(context);
        radioButton.setPadding(paddingSm, paddingLg, paddingSm, paddingLg);
        radioButton.setText(context.getResources().getString(stringId));
        radioGroup.addView(radioButton);
        // The width is set only after addView, because the button has no layout params until the
        // group gives it default ones.
        radioButton.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

        return radioButton;
    }

    public void show()
    {
        m_activity.showDialog(m_dialog);
    }

    public interface Listener
    {
        /**
         * Called when the list of shares should be reordered according to the given strategy.
         *
         * @param sortStrategy the sorting strategy.
         */
        void onSortingStrategyChosen(ShareController.SortStrategy sortStrategy);
    }
}
