/*
 * Starts and ends the support action mode shown over grid rows, choosing between a row context
 * menu and a title-only prompt. The public entry points build an ActionMode.Callback and pass it
 * to initActionMode, which starts the mode through ActionModeProvider. GridBehavior supplies the
 * menu, handles its items and holds the paste-mode state. When a mode is destroyed, its callback
 * notifies the optional listener with the row index and then cancels paste mode, unless the
 * destruction happened while a new mode was still being started.
 */
package com.cytefen.android.activity.sheet;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import com.cytefen.android.R;
import com.cytefen.android.activity.sheet.viewmodel.GridRow;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.widgets.MultiLineActionBarTitle;

/**
 * Handles action mode for the Grid views.
 * Also cancels paste mode when the action mode ends.
 */
public final class GridActionMode {

    /**
     * Receives the row's view-model index when an action mode shown for that row is destroyed.
     */
    public interface Listener {
        void onDestroy(int rowViewModelIndex);
    }

    public final ActionModeProvider m_actionModeProvider;
    public final GridBehavior m_behavior;
    public final Context m_context;
    /**
     * True only while initActionMode is inside startSupportActionMode. onEndActionMode reads it,
     * so a mode destroyed during that call does not cancel paste mode.
     */
    public boolean m_startingActionMode;

    public GridActionMode(
        Context context,
        ActionModeProvider actionModeProvider,
        GridBehavior behavior) {
        m_actionModeProvider = actionModeProvider;
        m_behavior = behavior;
        m_context = context;
    }

    public void dismiss(){
        m_actionModeProvider.dismissActionMode();
    }

    /**
     * Show an action mode for a {@link GridRow}.
     *
     * @param gridRow The {@link GridRow} object that was long-tapped.
     * @param listener A listener notified with the row index when the action mode is closed.
     */
    public void showActionModeForGridRow(final GridRow gridRow, final Listener listener) {
        int rowViewModelIndex = gridRow.getViewModelIndex();

        // When GridBehavior blocks pasting above this row, only an explanatory title is shown,
        // with no menu items. Otherwise the full row menu appears.
        if (m_behavior.isPasteAboveBlocked(rowViewModelIndex)) {
            String title = m_context.getResources().getString(R.string.cant_paste_row_here);
            initActionMode(makeActionCallbackWithTitle(rowViewModelIndex, title, listener));
        } else {
            initActionMode(makeActionCallbackForGridRow(gridRow, listener));
        }
    }

    /**
     * Show an action mode with text to prompt the user to select a row for pasting
     *
     * @param rowViewModelIndex rowViewModel index of row that user is currently selecting
     */
    public void initActionModeForStartOfPasteMode(int rowViewModelIndex) {
        String title = m_context.getResources().getString(R.string.how_to_paste_row);
        // No listener is passed, so ending this prompt only runs the paste-mode cancel check in
        // onEndActionMode.
        initActionMode(makeActionCallbackWithTitle(rowViewModelIndex, title, null));
    }

    /**
     * Initializes action mode and cleans up starting state in case startSupportActionMode throws.
     * @param actionCallback ActionMode callback to pass to startSupportActionMode
     */
    public final void initActionMode(ActionMode.Callback actionCallback) {
        // The finally block clears the flag even if starting throws. Without it, every later
        // destroy would skip cancelling paste mode.
        try {
            m_startingActionMode = true;
            m_actionModeProvider.startSupportActionMode(actionCallback);
        } finally {
            m_startingActionMode = false;
        }
    }

    public final ActionMode.Callback makeActionCallbackForGridRow(final GridRow gridRow, final Listener listener) {
        return new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // In paste mode, the title is the paste-above string formatted with the row's
                // view-model index; for example, index 4 fills in 4. Otherwise the row supplies
                // its own context-menu title.
                MultiLineActionBarTitle.createActionBarTitleView( m_context, mode, null)
                    .setTitle( m_behavior.isInPasteMode() ?
                        String.format( m_context.getResources().getString( R.string.paste_above_row_number ),
                            gridRow.getViewModelIndex() ) :
                        gridRow.getContextMenuTitle( m_context ) );
                mode.setTitleOptionalHint(true);

                MenuInflater inflater = mode.getMenuInflater();
                // The menu resource comes from the behavior, which then adjusts the inflated items
                // for this row's index.
                inflater.inflate(m_behavior.getContextMenuId(), menu);

                // Do custom processing of the menu items
                int index = gridRow.getViewModelIndex();
                m_behavior.onPrepareRowMenu(menu, index);

                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false reports that the menu was not changed when the mode is
                // refreshed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                int menuItemId = item.getItemId();
                // The index is read from the row at click time rather than captured when the menu
                // was built.
                int index = gridRow.getViewModelIndex();
                return m_behavior.onRowMenuItemSelected(
                    menuItemId,
                    index);
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // The listener is optional. Paste mode is cancelled whether or not one was given.
                if (listener != null) {
                    listener.onDestroy(gridRow.getViewModelIndex());
                }
                onEndActionMode();
            }
        };
    }

    public final ActionMode.Callback makeActionCallbackWithTitle(final int rowIdx, final String title, final Listener listener) {
        return new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MultiLineActionBarTitle.createActionBarTitleView( m_context, mode, null)
                    .setTitle(title);
                // Unlike the row menu, this mode marks its title as not optional, because the
                // title is the only content shown.
                mode.setTitleOptionalHint(false);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // No menu is inflated for this mode, so no item is ever handled.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                if (listener != null) {
                    listener.onDestroy(rowIdx);
                }
                onEndActionMode();
            }
        };
    }

    public final void onEndActionMode() {
        // Skipped while initActionMode is starting a mode, so replacing one mode with another
        // keeps paste mode active. Any other destroy cancels it, with MENU recorded as the action
        // source.
        if (!m_startingActionMode) {
            m_behavior.cancelPasteMode(MetricsEvents.ActionSource.MENU);
        }
    }
}
