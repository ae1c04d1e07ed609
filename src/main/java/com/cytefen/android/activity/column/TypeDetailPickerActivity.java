/*
 * Shared base for column detail pickers. It reads the column name, type and index from the
 * launching intent, titles the toolbar with the name, and runs a Done menu item whose enabled
 * state comes from the subclass's isReadyForSave. Choosing Done calls validateSave, then the
 * subclass's setResult, then finishes the activity. fillIntent writes the same three extras that
 * onCreate reads.
 */
package com.cytefen.android.activity.column;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.cytefen.android.R;
import com.cytefen.android.activity.base.SessionActivity;

/**
 * Helper base class for common code to get column label text and column type for detail picker activities.
 */
public abstract class TypeDetailPickerActivity extends SessionActivity {
    public static final String EXTRA_COLUMN_TYPE = "column_type_extra";
    public static final String EXTRA_COLUMN_INDEX = "column_index_extra";
    public static final String EXTRA_COLUMN_NAME = "column_name_extra";

    public ColumnType m_columnType;
    public int m_columnIndex;
    public MenuItem m_doneMenu;

    public boolean m_isInitialized;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (!super.isInitialized()) {
            return;
        }

        // The column name is the required extra. Without it the activity ends with result code 2
        // and leaves m_isInitialized false, so isInitialized() reports false and subclasses stop.
        if (getIntent().getStringExtra(EXTRA_COLUMN_NAME) == null) {
            setResult(2);
            finish();
            return;
        }

        m_columnType = (ColumnType) getIntent().getSerializableExtra(EXTRA_COLUMN_TYPE);
        // Falls back to -1 when the index extra is missing.
        m_columnIndex = getIntent().getIntExtra(EXTRA_COLUMN_INDEX, -1);

        m_isInitialized = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_column_detail_edit, menu);
        // The menu is created after onCreate, so m_doneMenu is null until this point and
        // updateOptionsMenu does nothing before then.
        m_doneMenu = menu.findItem(R.id.menu_done);
        updateOptionsMenu();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return true;
    }

    @Override
    public void onDestroy() {
        m_isInitialized = false;
        super.onDestroy();
    }

    @Override
    public boolean isInitialized() {
        // Combines the session check with this class's own flag; subclasses reach it through
        // super.isInitialized().
        return super.isInitialized() && m_isInitialized;
    }

    public void updateToolbar() {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getIntent().getStringExtra(EXTRA_COLUMN_NAME));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    public void updateOptionsMenu() {
        if (m_doneMenu != null) {
            m_doneMenu.setEnabled(isReadyForSave());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Other items, such as the home/up button, go to the superclass. A Done press that fails
        // validateSave also goes there, without saving.
        if (item == m_doneMenu && validateSave()) {
            setResult();
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns the same intent so calls can be chained.
     */
    public static Intent fillIntent(Intent intent, String columnName, ColumnType columnType, int columnIndex) {
        intent.putExtra(TypeDetailPickerActivity.EXTRA_COLUMN_NAME, columnName);
        intent.putExtra(TypeDetailPickerActivity.EXTRA_COLUMN_TYPE, columnType);
        intent.putExtra(TypeDetailPickerActivity.EXTRA_COLUMN_INDEX, columnIndex);
        return intent;
    }

    /**
     * @return true if done menu item will be enabled, false otherwise
     */
    public abstract boolean isReadyForSave();

    /**
     * Invoked on save.  This will typically put the results
     * into the activity result.
     */
    public abstract void setResult();

    /**
     * @return true if the save may proceed, false otherwise
     */
    public boolean validateSave() {
        // By default every save may proceed; subclasses override this to block a save.
        return true;
    }
}
