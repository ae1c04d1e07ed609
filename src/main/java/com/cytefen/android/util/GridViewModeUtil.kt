/*
 * Chooses the GridViewMode a sheet opens in. computeGridViewMode tries the selected mode, then the
 * last one, then the default, dropping any whose feature flag is off, and ends with Grid.
 * computeDefaultGridViewMode supplies that default from the session's user configs, using the
 * tablet or phone setting.
 */
package com.cytefen.android.util

import android.content.Context
import com.cytefen.android.AppController
import com.cytefen.android.framework.model.GridViewMode
import com.cytefen.android.model.util.intIdToGridViewMode

object GridViewModeUtil {

    @JvmStatic
    fun computeDefaultGridViewMode(context: Context): GridViewMode? {
        val defaultViewMode =
            if (ScreenUtil.isTablet(context)) {
                AppController.getInstance().session?.userConfigsData?.defaultSheetViewTablet
            } else {
                AppController.getInstance().session?.userConfigsData?.defaultSheetViewPhone
            }

        // Null when there is no session, config or stored setting. The number is clamped to the
        // Int range before toInt, so values outside it map to the nearest Int bound.
        return defaultViewMode?.let {
            intIdToGridViewMode(MathUtil.clamp(it, Int.MIN_VALUE.toDouble(), Int.MAX_VALUE.toDouble()).toInt())
        }
    }

    fun validateViewMode(
        viewMode: GridViewMode?,
        isGanttEnabled: Boolean,
        isCalendarEnabled: Boolean,
        isCardViewEnabled: Boolean,
        isMobileViewEnabled: Boolean,
        isListViewEnabled: Boolean
    ): GridViewMode? =
        when {
            // A null mode stays null, and modes without a flag here, such as Grid, pass through
            // unchanged.
            !isGanttEnabled && viewMode == GridViewMode.Gantt -> null
            !isCalendarEnabled && viewMode == GridViewMode.Calendar -> null
            !isCardViewEnabled && viewMode == GridViewMode.Card -> null
            !isMobileViewEnabled && viewMode == GridViewMode.Mobile -> null
            !isListViewEnabled && viewMode == GridViewMode.List -> null
            else -> viewMode
        }

    @JvmStatic
    fun computeGridViewMode(
        selectedGridViewMode: GridViewMode?,
        lastGridViewMode: GridViewMode?,
        defaultGridViewMode: GridViewMode?,
        isGanttEnabled: Boolean,
        isCalendarEnabled: Boolean,
        isCardViewEnabled: Boolean,
        isMobileViewEnabled: Boolean,
        isListViewEnabled: Boolean
    ): GridViewMode {
        // Example: selected Gantt with Gantt disabled, last null and default Card with cards
        // enabled yields Card.
        return (
            validateViewMode(selectedGridViewMode, isGanttEnabled, isCalendarEnabled, isCardViewEnabled, isMobileViewEnabled, isListViewEnabled)
                ?: validateViewMode(lastGridViewMode, isGanttEnabled, isCalendarEnabled, isCardViewEnabled, isMobileViewEnabled, isListViewEnabled)
                ?: validateViewMode(defaultGridViewMode, isGanttEnabled, isCalendarEnabled, isCardViewEnabled, isMobileViewEnabled, isListViewEnabled)
                ?: fallbackViewMode
            )
    }

    /**
     * Returned without any flag check, since no flag in validateViewMode covers Grid.
     */
    val fallbackViewMode = GridViewMode.Grid
}
