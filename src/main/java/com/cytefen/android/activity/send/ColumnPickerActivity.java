/*
 * Shows a grid's columns as a checklist and returns the chosen column IDs to the caller.
 * startForRequest puts the grid locator, the selected and excluded column ID arrays and a row
 * index into the intent. onCreate builds ColumnPickerViewAdapter from those extras, or after
 * recreation from the saved state, which uses the same keys. The Done item is enabled only while
 * at least one column is selected. Tapping it reports a metric and finishes with RESULT_OK
 * carrying selectedColumnIds, allSelected and rowIndex.
 */
package com.cytefen.android.activity.send;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.cytefen.android.R;
import com.cytefen.android.Cytefen;
import com.cytefen.android.activity.base.ObjectInfoActivity;
import com.cytefen.android.activity.sheet.GridChildObjectInfoActivity;
import com.cytefen.android.di.SessionComponent;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsScreen;
import com.cytefen.android.model.Grid;
import com.cytefen.android.model.Locator;

/**
 * Activity for picking the columns to include.
 */
public final class ColumnPickerActivity extends GridChildObjectInfoActivity<Grid> {
    /**
     * Set only when onCreate runs to its end and cleared in onDestroy; isInitialized combines it
     * with the base class flag.
     */
    private boolean m_isInitialized;
    private MenuItem m_doneMenu;
    private ColumnPickerViewAdapter m_viewAdapter;

    /**
     * The caller gets the picked columns back in onActivityResult under requestCode. The arrays
     * may be null; the adapter treats a null excluded array as none excluded.
     */
    public static void startForRequest(final Activity context, final Locator<? extends Grid> gridLocator, boolean existingAttachmentsSelected,
            boolean existingCommentThreadsSelected, long[] selectedColumnIds, long[] excludedColumnIds, int rowIndex, int requestCode) {

        final Intent intent = new Intent(context, ColumnPickerActivity.class);
        ObjectInfoActivity.fillIntent(intent, gridLocator);
        intent.putExtra("selectedColumnIds", selectedColumnIds);
        intent.putExtra("excludedColumnIds", excludedColumnIds);
        intent.putExtra("rowIndex", rowIndex);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void reportMetricsScreen() {
        MetricsScreen.COLUMN_PICKER.report();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate; without a session component it is skipped.
        SessionComponent component = ((Cytefen) getApplicationContext()).getSessionComponent();
        if (component != null) {
            component.inject(this);
        }
        super.onCreate(savedInstanceState);

        // If the base class did not initialize, no layout or adapter is created, m_isInitialized
        // stays false and onCreateOptionsMenu then shows no menu.
        if (!super.isInitialized()) {
            return;
        }

        setContentView(R.layout.activity_column_picker);
        Toolbar toolbar = findViewById(R.id.material_toolbar);
        setSupportActionBar(toolbar);

        ColumnPickerView columnPickerView = findViewById(R.id.column_list);
        // The saved state is written under the same keys as the intent extras, so after recreation
        // the user's current selection replaces the one first passed in.
        final Bundle bundle = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        m_viewAdapter = new ColumnPickerViewAdapter(getObject(), bundle, getResources(), new ColumnPickerViewAdapter.ChangeListener() {
            @Override
            public void selectionChanged() {
                // Runs after every toggle and uses the Done item stored by onCreateOptionsMenu to
                // enable or disable it.
                m_doneMenu.setEnabled(m_viewAdapter.atLeastOneColumnSelected());
            }
        });

        columnPickerView.setAdapter(m_viewAdapter);

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }
        m_isInitialized = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!isInitialized()) {
            return false;
        }

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_column_picker, menu);

        m_doneMenu = menu.findItem(R.id.menu_done);
        // Done starts disabled if the incoming selection holds no columns.
        m_doneMenu.setEnabled(m_viewAdapter.atLeastOneColumnSelected());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.menu_done) {
            // Counts the columns whose checked state now differs from when the screen opened, not
            // counting the All row.
            String count = Integer.toString(m_viewAdapter.getChangedColumnCount());
            MetricsEvents.makeUIAction(Action.COLUMN_PICKER_COLUMNS_CHANGED, count).report();
            Intent intent = new Intent();
            intent.putExtra("selectedColumnIds", m_viewAdapter.getSelectedColumnIds());
            intent.putExtra("allSelected", m_viewAdapter.areAllColumnsSelected());
            intent.putExtra("rowIndex", m_viewAdapter.getRowIndex());
            setResult(Activity.RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // m_viewAdapter is null when onCreate returned early, and then nothing of the selection is
        // saved.
        if (m_viewAdapter != null) {
            outState.putLongArray("selectedColumnIds", m_viewAdapter.getSelectedColumnIds());
            outState.putLongArray("excludedColumnIds", m_viewAdapter.getExcludedColumnIds());
            outState.putBoolean("allSelected", m_viewAdapter.areAllColumnsSelected());
            outState.putInt("rowIndex", m_viewAdapter.getRowIndex());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        m_isInitialized = false;
        super.onDestroy();
    }

    @Override
    public boolean isInitialized() {
        // Both flags must be true, so a subclass-level failure after the base setup still reads as
        // not initialized.
        return super.isInitialized() && m_isInitialized;
    }

    @Override
    public Grid getGrid() {
        return getObject();
    }

}
