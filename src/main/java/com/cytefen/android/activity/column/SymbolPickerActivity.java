/*
 * Lets the user pick one column symbol from a SymbolListView and returns it to the caller.
 * startForResult packs the column name, type, index and current symbol into the intent. onCreate
 * preselects that symbol, and each row tap updates the selection and enables Done. When Done is
 * chosen, the base class calls setResult, which sends back the selected symbol together with the
 * column index.
 */
package com.cytefen.android.activity.column;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.Toolbar;

import com.cytefen.android.R;
import com.cytefen.android.activity.column.SymbolListView.ColumnSymbol;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.metrics.MetricsScreen;

public class SymbolPickerActivity extends TypeDetailPickerActivity {
    public SymbolListView m_symbolList;

    public boolean m_isInitialized;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Stops if the session or the base class could not initialize. This includes the case
        // where the base class already finished the activity because the column name was missing.
        if (!super.isInitialized()) {
            return;
        }

        // May be null when the caller passed no symbol; then no row starts checked.
        final ColumnSymbol symbolExtra = (ColumnSymbol)getIntent().getSerializableExtra(EXTRA_SYMBOL_TYPE);
        setContentView(R.layout.view_symbol_list);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Must come before updateToolbar, which reads getSupportActionBar.
        setSupportActionBar(toolbar);
        updateToolbar();

        m_symbolList = (SymbolListView) findViewById(R.id.symbol_list);
        m_symbolList.setSelectedColumnSymbol(symbolExtra);
        m_symbolList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                final SymbolListView.ColumnSymbol symbolType = m_symbolList.getItem(position);
                if (symbolType != null) {
                    m_symbolList.setSelectedColumnSymbol(symbolType);
                    // m_valid starts false, so Done stays disabled until the first tap, even when
                    // a symbol was preselected.
                    m_valid = true;
                    updateOptionsMenu();
                } else {
                    Logger.e("Received click event on row without a valid symbol type");
                }
            }
        });

        m_isInitialized = true;
    }

    @Override
    public void onDestroy() {
        m_isInitialized = false;
        super.onDestroy();
    }

    public boolean m_valid;

    private static final String EXTRA_SYMBOL_TYPE = "symbol_type_extra";

    /**
     * The symbol is stored as a Serializable extra, which enum constants are.
     */
    public static void startForResult(Activity context, String columnName, ColumnType columnType, ColumnSymbol symbolType, int columnIndex, int requestCode) {
        final Intent startIntent = new Intent(context, SymbolPickerActivity.class);
        fillIntent(startIntent, columnName, columnType, columnIndex);
        startIntent.putExtra(EXTRA_SYMBOL_TYPE, symbolType);
        context.startActivityForResult(startIntent, requestCode);
    }

    @Override
    public void reportMetricsScreen() {
        MetricsScreen.COLUMN_TYPE_SYMBOL.report();
    }

    @Override
    public void setResult() {
        final ColumnSymbol selectedSymbol = m_symbolList.getSelectedColumnSymbol();

        final Intent resultIntent = new Intent();
        resultIntent.putExtra(EXTRA_SYMBOL_TYPE, selectedSymbol);
        resultIntent.putExtra(EXTRA_COLUMN_INDEX, m_columnIndex);
        setResult(RESULT_OK, resultIntent);
    }

    @Override
    public boolean isReadyForSave() {
        return m_valid;
    }
}
