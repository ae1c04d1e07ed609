package com.cytefen.android.activity.sheet;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.cytefen.android.activity.base.ObjectInfoActivity;
import com.cytefen.android.activity.workapp.ToolbarKt;
import com.cytefen.android.model.Grid;
import com.cytefen.android.model.Locatable;
import com.cytefen.android.util.Assume;

public abstract class GridChildObjectInfoActivity<T extends Locatable> extends ObjectInfoActivity<T>  {

    /**
     * Returns the grid associated with this activity, or null if it is not available.
     */
    public abstract Grid getGrid();

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Skip the grid check when the base class reports it is not initialized.
        if (!isInitialized()) {
            return;
        }

        if (!isGridValid()) {
            // finish does not end onCreate; it returns normally and the activity closes
            // afterwards.
            finish();
        }
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);

        Grid grid = getGrid();

        if (grid != null && grid.isWorkApp()) {
            // Branding is applied only to work-app grids, and Assume.notNull states that such
            // grids have branding.
            ToolbarKt.applyBrandingColor(toolbar, Assume.notNull(grid.getBranding()));
        }
    }

    /**
     * Checks whether this grid is still available. It's possible the grid got unloaded which would
     * make attempting to get info about it unreliable.
     */
    public boolean isGridValid() {
        Grid grid = getGrid();

        if (grid == null) {
            return false;
        }

        grid.getSheetEngineWrapper().lockForRead();
        try {
            // Check that the SheetEngine hasn't been invalidated
            return grid.getSheetEngineWrapper().getWidth() > 0;
        } finally {
            grid.getSheetEngineWrapper().unlockForRead();
        }
    }

}
