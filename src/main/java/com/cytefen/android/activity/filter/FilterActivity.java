/*
 * Shows a read-only description of one filter from a sheet grid, chosen by a local filter id
 * carried in the launching intent. startForResult packs the grid locator and that id into the
 * intent. onCreate injects session dependencies and lets the base class resolve the grid. Then,
 * holding the sheet engine's read lock, it looks up the filter, inflates the layout, renders the
 * criteria text and sets the toolbar title. Tapping the instructions text opens a help dialog, and
 * m_isInitialized records whether onCreate got through all of this.
 */
package com.cytefen.android.activity.filter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.cytefen.android.R;
import com.cytefen.android.Cytefen;
import com.cytefen.android.activity.base.ObjectInfoActivity;
import com.cytefen.android.di.SessionComponent;
import com.cytefen.android.framework.sheetengine.engine.SheetEngineWrapper;
import com.cytefen.android.framework.sheetengine.filter.SheetFilter;
import com.cytefen.android.framework.util.DialogTracker;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.metrics.MetricsScreen;
import com.cytefen.android.model.Locator;
import com.cytefen.android.model.SheetGrid;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.StringUtil;

import java.io.IOException;

public class FilterActivity extends ObjectInfoActivity<SheetGrid>
{
    /**
     * True only between a complete onCreate and onDestroy; it stays false when the base class
     * fails to initialize or the filter id is not found.
     */
    public boolean m_isInitialized;

    /**
     * Launches the activity for result.
     */
    public static void startForResult(Activity context, Locator<SheetGrid> locator, long filterLocalId, int requestCode)
    {
        Intent intent = new Intent(context, FilterActivity.class);
        // The "filterId" key below must match the key onCreate reads back.
        fillIntent(intent, locator);
        intent.putExtra("filterId", filterLocalId);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void reportMetricsScreen()
    {
        MetricsScreen.FILTER.report();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        SessionComponent component = ((Cytefen) getApplicationContext()).getSessionComponent();
        // With no session component, injection is skipped and creation still continues.
        if(component != null) {
            component.inject(this);
        }

        // Injection runs before super.onCreate, so injected members are already set when the base
        // class's creation logic runs.
        super.onCreate(savedInstanceState);

        // If the base class could not set itself up, the activity returns with no layout and
        // m_isInitialized stays false.
        if (!super.isInitialized())
        {
            return;
        }

        // A missing extra gives 0, which is then looked up like any other id.
        long filterLocalId = getIntent().getLongExtra("filterId", 0);

        SheetGrid sheetGrid = getObject();

        SheetFilter filter;

        // The read lock covers the lookup, the criteria rendering and the name read; the finally
        // block releases it on every path, including the early finish-and-return below.
        sheetGrid.getSheetEngineWrapper().lockForRead();
        try
        {
            filter = sheetGrid.getFilters().get(filterLocalId);
            if (filter == null)
            {
                // Unknown id: the activity closes without setting a layout, and m_isInitialized
                // stays false.
                finish();
                return;
            }

            setContentView(R.layout.activity_filter);
            // Set toolbar as actionbar
            Toolbar mMaterialToolbar = findViewById(R.id.material_toolbar);
            // Installing the toolbar first is what gives getSupportActionBar below an action bar
            // to return.
            setSupportActionBar(mMaterialToolbar);

            initText(sheetGrid.getSheetEngineWrapper(), filter);
            initChangeFilterInstructions();

            ActionBar actionBar = Assume.notNull(getSupportActionBar());
            actionBar.setDisplayHomeAsUpEnabled(true);
            String filterName = filter.getName();
            // A blank name, for example "  ", falls back to the unnamed-filter string.
            actionBar.setTitle(StringUtil.isBlank(filterName) ? getString(R.string.filter_unnamed_filter) : filterName);
        }
        finally
        {
            sheetGrid.getSheetEngineWrapper().unlockForRead();
        }

        m_isInitialized = true;
    }

    @Override
    public void onDestroy()
    {
        m_isInitialized = false;
        super.onDestroy();
    }

    /**
     * Renders the filter through FilterPrinter into filter_text; onCreate calls it while holding
     * the read lock. On IOException it reports the error and shows a dialog whose dismissal closes
     * the activity.
     */
    public final void initText(SheetEngineWrapper sheetEngineWrapper, SheetFilter filter)
    {
        TextView filterCriteriaTextView = findViewById(R.id.filter_text);
        try
        {
            filterCriteriaTextView.setText(FilterPrinter.generate(getResources(), getTheme(), filter, sheetEngineWrapper));
        }
        catch (IOException e)
        {
            MetricsReporter.getInstance().reportException(e, "Unable to display filter");
            errorAlert(getString(R.string.error_unable_to_display_filter_criteria),
                    new DialogTracker.OnErrorDismissListener()
                    {
                        @Override
                        public void onDismiss()
                        {
                            FilterActivity.this.finish();
                        }
                    });
        }
    }

    /**
     * A tap on filter_change_text logs a UI action and shows the change instructions in a dialog
     * with no dismiss listener, so the activity stays open.
     */
    public final void initChangeFilterInstructions()
    {
        findViewById(R.id.filter_change_text).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                MetricsEvents.makeUIAction(Action.CHECK_HOW_CHANGE_FILTER).report();
                errorAlert(getString(R.string.filter_change_instructions), null);
            }
        });
    }
}
