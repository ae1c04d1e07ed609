package com.cytefen.android.activity.sheet.viewmodel;

import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytefen.android.activity.sheet.view.grid.GridViewSettings;
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider;
import com.cytefen.android.model.SheetGrid;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.repositories.conversations.ConversationsRepository;
import com.cytefen.android.repositories.home.HomeRepository;
import com.cytefen.smsheet.async.CallbackFactory;

/**
 * The view model of a sheet (not a report): a grid view model over a SheetGrid.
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
}
