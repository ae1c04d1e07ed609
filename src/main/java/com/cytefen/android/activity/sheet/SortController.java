/*
 * Runs the sheet's sort screen: it builds a SortViewModel from the columns, inflates a layout that
 * hosts a SortView, and switches between the criteria list and editing a single criterion. View
 * callbacks enter edit mode, and the back key, the home button and the menu leave it. Each switch
 * invalidates the host's options menu and action bar, so onPrepareOptionsMenu and
 * onActionBarUpdate read the new m_isEditing. onCreate must come first: without the owner the menu
 * and action bar throw, and without the host the edit callbacks throw. Results leave only through
 * the Listener, as onSort with the model's criteria or as onDismiss.
 */
package com.cytefen.android.activity.sheet;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.cytefen.android.R;
import com.cytefen.android.activity.sheet.view.SortView;
import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel;
import com.cytefen.android.activity.sheet.viewmodel.SortViewModel;
import com.cytefen.android.framework.activity.CytefenActivity;
import com.cytefen.android.framework.legacymvc.ActionBarState;
import com.cytefen.android.framework.legacymvc.ViewController;
import com.cytefen.android.framework.legacymvc.ViewControllerHost;
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenu;
import com.cytefen.android.framework.legacymvc.WithActionBarController;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.metrics.MetricsScreen;
import com.cytefen.android.util.Assume;
import com.cytefen.android.ux.dialog.FloatingMessage;

import java.util.List;

public final class SortController
    implements ViewController, ViewControllerWithMenu, WithActionBarController, GridActivity.GridViewModelController
{
    @NonNull
    public final Listener m_listener;

    @NonNull
    public final SortViewModel m_model;

    @Nullable
    public CytefenActivity m_owner;

    @Nullable
    public Toolbar m_toolbar;

    @Nullable
    public FloatingMessage m_floatingMessage;

    @Nullable
    public SortView m_sortView;

    @Nullable
    public ViewControllerHost m_host;

    /**
     * Receives SortView events. Each edit-entry callback throws IllegalStateException if
     * createView or onCreate has not run, or if onDestroy has cleared their references.
     */
    @NonNull
    public final SortView.Listener m_viewListener = new SortView.Listener()
    {
        @Override
        public void onEditCriteria(int index)
        {
            if (m_sortView == null)
            {
                throw new IllegalStateException("View not created");
            }

            if (m_host == null)
            {
                throw new IllegalStateException("Host not set");
            }

            m_isEditing = true;
            // Keeps the index of the criterion being edited, so saveCriteriaEdit later writes back
            // to that same slot.
            m_editIndex = index;
            m_model.resetCurrentCriteria(index);

            // The view is told true here and false from onAddCriteria, which is how it tells
            // editing apart from adding.
            m_sortView.enterEditMode(true);
            // Both invalidations are needed because the menu items and the action bar title are
            // both chosen from m_isEditing, which was just set.
            m_host.invalidateOptionsMenu();
            m_host.invalidateActionBar();

            m_metricsScreen = MetricsScreen.SHEET_SORT_EDIT_CRITERION;
            reportMetricsScreen();
        }

        @Override
        public void onAddCriteria()
        {
            if (m_sortView == null)
            {
                throw new IllegalStateException("View not created");
            }

            if (m_host == null)
            {
                throw new IllegalStateException("Host not set");
            }

            m_isEditing = true;
            // A new criterion targets the slot just past the last one. With two criteria this
            // index is 2, and saveCriteriaTo(2) receives it.
            m_editIndex = m_model.getCriteriaCount();
            m_model.resetCurrentCriteria();

            m_sortView.enterEditMode(false);
            m_host.invalidateOptionsMenu();
            m_host.invalidateActionBar();

            m_metricsScreen = MetricsScreen.SHEET_SORT_ADD_CRITERION;
            reportMetricsScreen();
        }

        @Override
        public void onExitEditMode()
        {
            exitEditMode();
        }
    };

    /**
     * True from an edit-entry callback until exitEditMode. It decides the visible menu items, the
     * title, and what back and home do.
     */
    public boolean m_isEditing;
    /**
     * Stays -1 until the first edit begins. After that it holds the last slot that was edited or
     * added.
     */
    public int m_editIndex = -1;
    /**
     * The screen that reportMetricsScreen sends. It is switched to the edit or add screen while
     * editing and back to SHEET_SORT on exit.
     */
    public MetricsScreen m_metricsScreen;

    public SortController(@NonNull final List<ColumnViewModel> columns, @NonNull final SortController.Listener listener)
    {
        m_model = new SortViewModel(columns);
        m_listener = listener;
        // Only sets the starting screen and reports nothing; reportMetricsScreen has to be called
        // for the report to happen.
        m_metricsScreen = MetricsScreen.SHEET_SORT;
    }

    public void reportMetricsScreen()
    {
        MetricsReporter.getInstance().reportScreen(m_metricsScreen);
    }

    @Override
    public void onCreate(@NonNull final CytefenActivity owner, @NonNull final ViewControllerHost host)
    {
        m_owner = owner;
        m_host = host;
        // Rebuilds the action bar now that the owner is set, since onActionBarUpdate throws
        // without an owner.
        host.invalidateActionBar();
    }

    @NonNull
    @Override
    public Toolbar getToolbar()
    {
        // m_toolbar is assigned only in createView, so this getter depends on that call having
        // run.
        return Assume.notNull(m_toolbar);
    }

    @NonNull
    @Override
    public View createView(@NonNull final ViewGroup container)
    {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        // attachToRoot is false, so the root comes back unattached and the caller adds it to the
        // container.
        ViewGroup root = (ViewGroup)inflater.inflate(R.layout.sort_controller_view, container, false);

        // The SortView is built in code around the shared model and listener, then added under the
        // app bar so it fills that container.
        m_sortView = new SortView(container.getContext(), m_model, m_viewListener);

        if (m_owner != null)
        {
            m_sortView.setContentDescription(m_owner.getActivity().getString(R.string.sheet_sort_root_description));
        }
        ViewGroup underAppBarContainer = root.findViewById(R.id.under_appbar_container);
        underAppBarContainer.addView(m_sortView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        m_toolbar = root.findViewById(R.id.toolbar);

        m_floatingMessage = root.findViewById(R.id.floating_message);

        return root;
    }

    @Override
    public void sortStarted()
    {
        // Shows a persistent two-step message, first the sorting text and then the taking-longer
        // text. It needs m_floatingMessage, which createView sets.
        Assume.notNull(m_floatingMessage).showTwoStepMessagePersistent(R.string.sorting, R.string.taking_longer_than_expected, 0, true);
    }

    @Override
    public void onDestroy(final boolean isFinishing)
    {
        if (m_host != null)
        {
            // The host is asked to rebuild its menu and bar before this reference is dropped,
            // because the reference is what makes those calls possible.
            m_host.invalidateActionBar();
            m_host.invalidateOptionsMenu();

            m_host = null;
        }

        // Only the view, owner and host references are cleared. The model, listener, editing
        // state, toolbar and floating message are kept.
        m_sortView = null;
        m_owner = null;
    }

    @Override
    public boolean onBackPressed()
    {
        // Back is always consumed. In edit mode it returns to the list without saving; otherwise
        // it asks the listener to dismiss.
        if (m_isEditing)
        {
            exitEditMode();
        }
        else
        {
            exitSorting();
        }

        return true;
    }

    @Override
    public ActionBarState onActionBarUpdate()
    {
        if (m_owner == null)
        {
            throw new IllegalStateException("Owner not set");
        }

        return new ActionBarState.Builder()
            .showUpEnabled(true)
            .showTitleEnabled(true)
            .setTitle(m_isEditing ? "" : m_owner.getActivity().getString(R.string.title_sort_by))
            .create();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        if (m_owner == null)
        {
            throw new IllegalStateException("Owner is not set");
        }

        MenuInflater inflater = m_owner.getActivity().getMenuInflater();
        inflater.inflate(R.menu.controller_sheet_sort, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu)
    {
        // Exactly one of the two items is visible at a time: apply in list mode, add-criterion
        // while editing.
        menu.findItem(R.id.menu_apply).setVisible(!m_isEditing);
        menu.findItem(R.id.menu_add_criterion).setVisible(m_isEditing);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull final MenuItem item)
    {
        return onMenuItemSelected(item.getItemId());
    }

    /**
     * Dispatches by id so the same handling serves real menu clicks. Home mirrors onBackPressed,
     * and the add-criterion item commits the current edit. Unknown ids return false so other
     * handlers can take them.
     */
    public boolean onMenuItemSelected(@IdRes int id)
    {
        if (id == android.R.id.home)
        {
            if (m_isEditing)
            {
                exitEditMode();
            }
            else
            {
                exitSorting();
            }

            return true;
        }
        else if (id == R.id.menu_add_criterion)
        {
            saveCriteriaEdit();
            return true;
        }
        else if (id == R.id.menu_apply)
        {
            applySort();
            return true;
        }

        return false;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // Sort Controller doesn't provide results or launch for results...
    }

    /**
     * Leaves edit mode without saving anything. It throws if the host or the view is gone, and it
     * reports the list screen again.
     */
    private void exitEditMode()
    {
        if (m_host == null)
        {
            throw new IllegalStateException("Host is not set");
        }

        if (m_sortView == null)
        {
            throw new IllegalStateException("View is not created");
        }

        m_isEditing = false;
        m_host.invalidateOptionsMenu();
        m_host.invalidateActionBar();
        m_sortView.exitEditMode();

        m_metricsScreen = MetricsScreen.SHEET_SORT;
        reportMetricsScreen();
    }

    public final void saveCriteriaEdit()
    {
        // The model is updated before the view leaves edit mode, so the list the view shows
        // afterwards already includes the saved criterion.
        m_model.saveCriteriaTo(m_editIndex);
        exitEditMode();
    }

    public final void exitSorting()
    {
        if (m_listener != null)
        {
            m_listener.onDismiss();
        }
    }

    public final void applySort()
    {
        if (m_listener != null)
        {
            // Passes the model's criteria to the listener. The controller does not close itself;
            // what happens next is up to the listener.
            m_listener.onSort(m_model.getCriteria());
        }
    }

    public interface Listener
    {
        void onDismiss();
        void onSort(@NonNull final List<SortViewModel.SortCriterion> criteria);
    }
}
