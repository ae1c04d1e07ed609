package com.cytefen.android.activity.sheet.viewmodel;

import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytefen.android.activity.sheet.view.grid.CellDrawMeasure;
import com.cytefen.android.activity.sheet.view.grid.GridViewSettings;
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider;
import com.cytefen.android.framework.sheetengine.engine.SheetEngineWrapper;
import com.cytefen.android.framework.sheetengine.events.GridEventSheetChanges;
import com.cytefen.android.model.Locator;
import com.cytefen.android.model.SheetGrid;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.repositories.conversations.ConversationsRepository;
import com.cytefen.android.repositories.home.HomeRepository;
import com.cytefen.smsheet.async.CallbackFactory;

import java.util.concurrent.Callable;

/**
 * The view model of a sheet (not a report): a grid view model over a SheetGrid, whose reloads
 * build SheetData from the sheet engine under its read lock.
 */
public abstract class BaseSheetViewModel extends GridViewModel {

    public BaseSheetViewModel(@NonNull SheetGrid grid,
                              @NonNull Resources.Theme theme,
                              @NonNull Resources resources,
                              @NonNull GridViewSettings settings,
                              @NonNull CallbackFactory callbackFactory,
                              @Nullable BitmapCache bitmapCache,
                              @Nullable ConversationsRepository conversationsRepository,
                              @Nullable HomeRepository homeRepository,
                              @NonNull EnvironmentSettingsProvider environmentSettingsProvider,
                              boolean isContinuousSaveEnabled) {
        super(grid, theme, resources, settings, callbackFactory, bitmapCache, conversationsRepository, homeRepository,
                environmentSettingsProvider, isContinuousSaveEnabled);
    }

    @Override
    public SheetGrid getGrid() {
        return (SheetGrid) super.getGrid();
    }

    @Override
    public Locator<SheetGrid> getLocator() {
        return getGrid().getLocator();
    }

    @Override
    public Callable<ReloadDataResult> makeReloadCall(final RowPosition position, @Nullable final Long measureStartRowId,
            @Nullable final DataChange dataChange, @Nullable final GridViewModelData originalData,
            @Nullable final GridEventSheetChanges gridEventSheetChanges) {
        return () -> {
            final SheetGrid grid = getGrid();
            final SheetEngineWrapper wrapper = grid.getSheetEngineWrapper();
            wrapper.lockForRead();
            try {
                final long startTime = System.currentTimeMillis();
                final SheetViewModel.SheetData data = new SheetViewModel.SheetData(getDisplayCache(), getDrawScale(),
                        getCellStyleManager(), getBitmapCache(), getConversationsRepository());
                data.load(grid, getResources(), dataChange, originalData, getAndClearEditedRowId(), gridEventSheetChanges);

                final CellDrawMeasure measure = newCellDrawMeasure();
                data.calculateMeasurements(measure, measureStartRowId);
                data.startAsyncRemeasureAndLinkify(dataChange, measureStartRowId, measure, getDisplayCache().new ScaledCache());

                return new ReloadDataResult(new DataReference(data), position, dataChange == null,
                        System.currentTimeMillis() - startTime);
            } finally {
                wrapper.unlockForRead();
            }
        };
    }
}
